/**
 * Invalid PE file
 */
public class InvalidPEFileException extends Exception {
	
	/**
	 * A fixed serial version keeps serialized instances compatible across builds.
	 */
	private static final long serialVersionUID = 1211572143759412915L;

}
