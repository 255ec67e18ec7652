/**
 * Contains a chunk of data for ec
 */
public class EPData {
	/**
	 * Up to 80 bytes from the entry point; a short file leaves trailing zeros.
	 */
	public byte[] epdata;
	/**
	 * Only the file name, without its directory.
	 */
	public String filename;
}
