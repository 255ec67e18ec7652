/**
 * Contains the options that PatFinder parses from its arguments
 */
public class Settings {
	/**
	 * The file or directory to scan, and with -cc the first of the two files.
	 */
	public static String target;
	/**
	 * The second file for -cc.
	 */
	public static String target2;
	/**
	 * The regular expression for section names (-sh).
	 */
	public static String sh;
	/**
	 * The regular expression for the first 300 bytes (-fh).
	 */
	public static String fh;
	/**
	 * The string to search for in the whole file (-fs).
	 */
	public static String fsString;
	/**
	 * Being static, these options are shared by the whole JVM, so two scans in one JVM would see
	 * each other's values. The tests start one JVM per run.
	 */
	public static boolean crazycrunch;
	public static boolean entrycrunch;
	/**
	 * True when -ec was given a hex byte, which is then held in sb.
	 */
	public static boolean specificByte;
	public static boolean fullsearch;
	/**
	 * Leaves the file names out of the -ec lists (-nf).
	 */
	public static boolean noFile;
	/**
	 * The largest file size to scan; 0 means no limit.
	 */
	public static int maxSize;
	/**
	 * The chunk size and the hit count for -cc; 0 keeps the defaults.
	 */
	public static int chunkSize;
	public static int hits;
	/**
	 * A byte is signed, so a hex value above 7F is held as a negative number. For example, E8 is
	 * held as -24.
	 */
	public static byte sb;
}
