/**
 * Contains the byte array helpers used to read the header fields
 */
public class HelpTools {
	
	/**
	 * extractBytes - copies a range of the data into a new array
	 * @param offset	where the range starts
	 * @param length	the number of bytes to copy
	 * @param data	the data to copy from
	 * @return the bytes of the range; a range past the end throws
	 */
	public static byte[] extractBytes(int offset, int length, byte[] data) {
		byte[] bytes = new byte[length];
		// A negative offset, or a range that runs past the end of data, throws
		// IndexOutOfBoundsException here. A negative length already throws at the line above.
		System.arraycopy(data,offset,bytes,0,length);
		return bytes;
	}
	
	/**
	 * reverseBytes - turns the little-endian bytes of a field into reading order
	 * @param data	the bytes to reverse
	 * @return a new array with the bytes in reverse order
	 */
	public static byte[] reverseBytes(byte[] data) {
		byte[] bytes = new byte[data.length];
		for (int i = 0;i < data.length;i++) {
			// For example, 4C 01 from the file becomes 01 4C.
			bytes[i] = data[data.length - 1 - i];
		}
		return bytes;
	}
	
	/**
	 * compareArrays - true when both arrays hold the same bytes
	 */
	public static boolean compareArrays(byte[] a, byte[] b) {
		return java.util.Arrays.equals(a,b);
	}
	
	/**
	 * byteToHex - converts bytes to their hexadecimal representation
	 * @param data	the data to be converted
	 * @return two hexadecimal digits a byte, in array order
	 */
	public static String byteToHex(byte[] data) {
		StringBuffer buf = new StringBuffer();
		for (int i = 0;i < data.length;i++) {
			buf.append(PatFinder.byteToHex(data[i]));
		}
		return buf.toString();
	}
	
	/**
	 * unsignedIntToLong - reads 4 bytes, most significant first, as an unsigned number
	 * @param data	the 4 bytes, already reversed
	 * @return the value from 0 through 4294967295
	 */
	public static long unsignedIntToLong(byte[] data) {
		long value = 0;
		for (int i = 0;i < 4;i++) {
			// The & 0xFF stops a negative byte from sign-extending. For example, 00 00 01 FF gives
			// 511; without the mask, FF would set every higher bit. Only data[0..3] is read, and
			// fewer than 4 bytes throws.
			value = (value << 8) | (data[i] & 0xFF);
		}
		return value;
	}
}
