/**
 * Contains one entry of the section table
 */
public class Section {
	/**
	 * The name is kept in file order, padded with null bytes to 8; the numbers are kept
	 * reversed, most significant byte first.
	 */
	private byte[] sectionName;
	/**
	 * The numeric fields hold 4 or 2 bytes, as their setters receive them.
	 */
	private byte[] virtualSize;
	private byte[] virtualAddress;
	private byte[] sizeOfRawData;
	private byte[] pointerToRawData;
	private byte[] pointerToRelocations;
	private byte[] pointerToLineNumbers;
	private byte[] numberOfRelocations;
	private byte[] numberOfLineNumbers;
	private byte[] characteristics;
	
	/**
	 * Each setter keeps the caller's array itself, so a later change to that array shows in this
	 * section.
	 */
	public void setSectionName(byte[] sectionName) {
		this.sectionName = sectionName;
	}
	
	public byte[] getSectionName() {
		return sectionName;
	}
	
	public void setVirtualSize(byte[] virtualSize) {
		this.virtualSize = virtualSize;
	}
	
	public byte[] getVirtualSize() {
		return virtualSize;
	}
	
	public void setVirtualAddress(byte[] virtualAddress) {
		this.virtualAddress = virtualAddress;
	}
	
	public byte[] getVirtualAddress() {
		return virtualAddress;
	}
	
	public void setSizeOfRawData(byte[] sizeOfRawData) {
		this.sizeOfRawData = sizeOfRawData;
	}
	
	public void setPointerToRawData(byte[] pointerToRawData) {
		this.pointerToRawData = pointerToRawData;
	}
	
	public byte[] getPointerToRawData() {
		return pointerToRawData;
	}
	
	public void setPointerToRelocations(byte[] pointerToRelocations) {
		this.pointerToRelocations = pointerToRelocations;
	}
	
	public void setPointerToLineNumbers(byte[] pointerToLineNumbers) {
		this.pointerToLineNumbers = pointerToLineNumbers;
	}
	
	public void setNumberOfRelocations(byte[] numberOfRelocations) {
		this.numberOfRelocations = numberOfRelocations;
	}
	
	public void setNumberOfLineNumbers(byte[] numberOfLineNumbers) {
		this.numberOfLineNumbers = numberOfLineNumbers;
	}
	
	public void setCharacteristics(byte[] characteristics) {
		this.characteristics = characteristics;
	}
	
	/**
	 * The block of this section in the header report, ending with a blank line.
	 */
	@Override
	public String toString()
	{
		// Every field is read here, so each setter must have been called first; a null field makes
		// new String or byteToHex throw.
		StringBuffer buf = new StringBuffer();
		// trim drops the null padding, so ".rsrc" followed by three zero bytes prints as .rsrc.
		buf.append("                       Name:    " + new String(sectionName).trim() + "\r\n");
		// The bytes are stored most significant first, so the digits read as the value: a virtual
		// size of 0x100 prints as 00000100.
		buf.append("               Virtual Size:    " + HelpTools.byteToHex(virtualSize) + "\r\n");
		buf.append("            Virtual Address:    " + HelpTools.byteToHex(virtualAddress) + "\r\n");
		buf.append("           Size of Raw Data:    " + HelpTools.byteToHex(sizeOfRawData) + "\r\n");
		buf.append("        Pointer to Raw Data:    " + HelpTools.byteToHex(pointerToRawData) + "\r\n");
		buf.append("     Pointer to Relocations:    " + HelpTools.byteToHex(pointerToRelocations) + "\r\n");
		buf.append("    Pointer to Line Numbers:    " + HelpTools.byteToHex(pointerToLineNumbers) + "\r\n");
		buf.append("      Number of Relocations:    " + HelpTools.byteToHex(numberOfRelocations) + "\r\n");
		buf.append("     Number of Line Numbers:    " + HelpTools.byteToHex(numberOfLineNumbers) + "\r\n");
		buf.append("            Characteristics:    " + HelpTools.byteToHex(characteristics) + "\r\n");
		// The blank line keeps one section's block apart from the next in the report.
		buf.append("\r\n");
		return buf.toString();
	}
}
