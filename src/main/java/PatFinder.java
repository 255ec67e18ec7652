import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

/**
 * PatFinder
 * 
 * A useful little tool for finding OEP and section header signatures from
 * entire directories.<br>
 * <br>
 * The program may also be optionally used to bruteforce two files to find
 * common signatures in them.
 * 
 */
public class PatFinder {	
	
	private static final String VERSION = "0.3";
	
	private static int hits = 0;
	/**
	 * Maps the first entry-point byte to the list of EPData for the files that share it.
	 */
	private static HashMap map = new HashMap();
	private static int total = 0;
	private static int valid = 0;
	private static ArrayList results = new ArrayList();
	
	public static void main(String[] args) {
		if (args == null || (args != null && args.length == 0)) {
			usage();
			return;
		} else {
			for (int a = 0;a < args.length;a++) {
				String tmp = args[a];
				// Options that take a value advance a past it with ++a. A missing value prints the
				// usage text and stops.
				if (tmp.equals("-f")) {
					String target = null;
					try {
						target = args[++a];
					} catch (ArrayIndexOutOfBoundsException aiobe) {
						usage();
						return;
					}
					Settings.target = target;
				}
				else if (tmp.equals("-sh")) {
					String value = null;
					try {
						value = args[++a];
					} catch (ArrayIndexOutOfBoundsException aiobe) {
						usage();
						return;
					}
					Settings.sh = value;
				}
				else if (tmp.equals("-cc")) {					
					Settings.crazycrunch = true;
					try {
						Settings.target = args[++a];
						Settings.target2 = args[++a];
					} catch (ArrayIndexOutOfBoundsException aiobe) {
						usage();
						return;
					}
				}
				else if (tmp.equals("-fh")) {
					String value = null;
					try {
						value = args[++a];
					} catch (ArrayIndexOutOfBoundsException aiobe) {
						usage();
						return;
					}
					Settings.fh = value;
				}
				else if (tmp.equals("-ms")) {
					String value = null;
					try {
						value = args[++a];
					} catch (ArrayIndexOutOfBoundsException aiobe) {
						usage();
						return;
					}
					Settings.maxSize = Integer.parseInt(value);
				}
				else if (tmp.equals("-chunksize")) {
					String value = null;
					try {
						value = args[++a];
					} catch (ArrayIndexOutOfBoundsException aiobe) {
						usage();
						return;
					}
					Settings.chunkSize = Integer.parseInt(value);
				}
				else if (tmp.equals("-hits")) {
					String value = null;
					try {
						value = args[++a];
					} catch (ArrayIndexOutOfBoundsException aiobe) {
						usage();
						return;
					}
					Settings.hits = Integer.parseInt(value);
				}				
				else if (tmp.equals("-ec")) {
					Settings.entrycrunch = true;
					String value = "";
					try {
						value = args[++a];	
						Settings.specificByte = true;
						// Only the first parsed byte is used. When -ec is the last argument, the
						// exception leaves specificByte false.
						byte[] b = toBinArray(value);
						Settings.sb = b[0];
					} catch (ArrayIndexOutOfBoundsException e) {
						// The hex byte is optional
					} catch (NumberFormatException e) {
						// Not a hex byte but the next option, which is read in the next round
						Settings.specificByte = false;
						a--;
					}
				}
				else if (tmp.equals("-fs")) {
					String value = null;
					try {
						value = args[++a];
					} catch (ArrayIndexOutOfBoundsException aiobe) {
						usage();
						return;
					}
					Settings.fullsearch = true;
					Settings.fsString = value;
				}
				else if (tmp.equals("-nf")) {			
					Settings.noFile = true;
				}
				else {
					// Any unknown option prints the usage text and nothing is scanned.
					usage();
					return;
				}
			}			
			
			System.out.println("PatFinder version "+VERSION+" starting up. Happy hunting!");
			// crazycrunch ends the JVM, so the -f scan below never runs in this mode.
			if (Settings.crazycrunch) { // CrazyCrunch routine				
				crazycrunch();				
				System.exit(0);	
			}
			
			File f = new File(Settings.target);			
			checkTarget(f);
			System.out.println("Scanned total "+total+" files of which "+valid+" were valid PE files");
			if (Settings.entrycrunch) {				
				ArrayList biggest = new ArrayList();
				ArrayList secondBiggest = new ArrayList();
				ArrayList third = new ArrayList();
				ArrayList fourth = new ArrayList();
				ArrayList fifth = new ArrayList();
				// With a byte given to -ec, only files whose entry byte equals it are printed.
				if (Settings.specificByte) {								
					biggest = (ArrayList)map.get(new Byte(Settings.sb));
					// No list when no file's entry starts with the byte, and nothing is printed.
					if (biggest == null)
						return;
					for (int a = 0; a < biggest.size();a++) {
						EPData e = (EPData)biggest.get(a);
						System.out.println(e.filename+"\t"+bytesToHex(e.epdata));
					}
					return;
				}
				Set s = map.keySet();				
				System.out.println("Unique lists: "+s.size());				
				Iterator i = s.iterator();				
				while (i.hasNext()) {					
					Byte b = (Byte)i.next();
					ArrayList a = (ArrayList)map.get(b);										
					// Using >= pushes a list of equal size ahead of earlier ones. Only the five
					// largest are kept, and any rank left unfilled stays an empty list that prints
					// 0 hits.
					if (a.size() >= biggest.size()) {
						fifth = fourth;
						fourth = third;						
						third = secondBiggest;
						secondBiggest = biggest;
						biggest = a;						
					} else if (a.size() >= secondBiggest.size()) {			
						fifth = fourth;
						fourth = third;
						third = secondBiggest;
						secondBiggest = a;
					} else if (a.size() >= third.size()) {
						fifth = fourth;
						fourth = third;
						third = a;
					} else if (a.size() >= fourth.size()) {
						fifth = fourth;
						fourth = a;
					} else if (a.size() >= fifth.size()) {
						fifth = a;
					}					
				}
				System.out.println("The biggest entrypointset contains "+biggest.size()+" hits:");
				for (int a = 0; a < biggest.size();a++) {
					EPData e = (EPData)biggest.get(a);
					if (!Settings.noFile)
						System.out.println("" +e.filename+"\t"+bytesToHex(e.epdata));
					else
						System.out.println(""+bytesToHex(e.epdata));
				}
				System.out.println("The second biggest entrypointset contains "+secondBiggest.size()+" hits:");
				for (int a = 0; a < secondBiggest.size();a++) {
					EPData e = (EPData)secondBiggest.get(a);
					if (!Settings.noFile)
						System.out.println(""+e.filename+"\t"+bytesToHex(e.epdata));
					else
						System.out.println(""+bytesToHex(e.epdata));
				}
				System.out.println("The third biggest entrypointset contains "+third.size()+" hits:");
				for (int a = 0; a < third.size();a++) {
					EPData e = (EPData)third.get(a);
					if (!Settings.noFile)
						System.out.println(""+e.filename+"\t"+bytesToHex(e.epdata));
					else
						System.out.println(""+bytesToHex(e.epdata));
				}

				System.out.println("The fourth biggest entrypointset contains "+fourth.size()+" hits:");
				for (int a = 0; a < fourth.size();a++) {
					EPData e = (EPData)fourth.get(a);
					if (!Settings.noFile)
						System.out.println(""+e.filename+"\t"+bytesToHex(e.epdata));
					else
						System.out.println(""+bytesToHex(e.epdata));
				}
				System.out.println("The fifth biggest entrypointset contains "+fifth.size()+" hits:");
				for (int a = 0; a < fifth.size();a++) {
					EPData e = (EPData)fifth.get(a);
					if (!Settings.noFile)
						System.out.println(""+e.filename+"\t"+bytesToHex(e.epdata));
					else
						System.out.println(""+bytesToHex(e.epdata));
				}
			} else {
				System.out.println("Found "+hits+" hits.");
			}
		}
	}
	
	/**
	 * Method for the bruteforcing of two pieces in order to find a common signature
	 */
	private static void crazycrunch() {			
		try {	
			// Open the two files and read their bytes into array buffers.
			System.out.println("DEBUG: Entered crazycrunch");
			File file1 = new File(Settings.target);
			File file2 = new File(Settings.target2);
			byte[] bytes1 = new byte[0];
			byte[] bytes2 = new byte[0];
			FileInputStream fis1 = new FileInputStream(file1);				
			bytes1 = new byte[fis1.available()];
			fis1.read(bytes1,0,fis1.available());
			fis1.close();
			FileInputStream fis2 = new FileInputStream(file2);
			bytes2 = new byte[fis2.available()];
			fis2.read(bytes2,0,fis2.available());
			fis2.close();
			int chunkSize = 512;
			int hitLimit = 256;
			// A chunk size or hit count of 0 means the defaults of 512 and 256 are kept.
			if (Settings.chunkSize != 0)
				chunkSize = Settings.chunkSize;
			if (Settings.hits != 0)
				hitLimit = Settings.hits;			
			System.out.println("DEBUG: Starting loop");
			/*	Bruteforce bytes1 against bytes2 starting from the 800th byte.
			 * For each 'hit' (same non-null byte1[i] as byte2[j]) count the
			 * matching non-null bytes in the following chunk. If more than
			 * the required number of bytes match, the signature may be real
			 * and the log information is printed onto the system out. 
			 */
			for (int i = 800;i < bytes1.length;i++)
				for (int j = 800;j < bytes2.length;j++) {							
					byte b = bytes1[i];					
					if (b != 0x00) { // Skip null bytes
						if (b == bytes2[j])
							if (bytes2.length - (j + chunkSize) >= 0 && bytes1.length - (i + chunkSize) >= 0) { // The chunk must fit in both files
								int hits = 0;
								for (int a = 0;a < chunkSize;a++) {
									if (bytes1[i + a] != 0x00 && bytes2[j + a] != 0x00) // Null bytes never count as hits
										if (bytes1[i + a] == bytes2[j + a]) // Let's count the eventual hits
											hits++;	
								}
								// The hit count must be strictly greater than hitLimit. A chunk with
								// exactly 256 hits is not printed.
								if (hits > hitLimit) {
									System.out.println("\r\n\r\nPossible signature with hitcount:"+hits+" at i:"+i+" and j:"+j);									
									System.out.println("i:");
									// Output is in rows of 16 bytes. With a chunk size that is a
									// multiple of 16, every row stays inside the chunk.
									for (int c = 0;c < chunkSize;c+=16) {
										byte[] line = new byte[16];
										System.arraycopy(bytes1,i+c,line,0,16);
										System.out.println(bytesToHex(line));
									}
									System.out.println("j:");
									for (int c = 0;c < chunkSize;c+=16) {
										byte[] line = new byte[16];
										System.arraycopy(bytes2,j+c,line,0,16);
										System.out.println(bytesToHex(line));
									}
								}
							}
					}
				}
		} catch (Throwable t) {
			System.out.println("FUXORED:");
			t.printStackTrace();
		}
	}
	
	/**
	 * Scans the given file / directory tree recursively for valid PE files.<br>
	 * Does not bother having any error handling since your errors most likely
	 * originate from the already used syntax.
	 * @param f
	 */
	private static void checkTarget(File f) {
		if (f.isFile()) {			
			total++;
			checkFile(f);
		} else if (f.isDirectory()) {			
			try {
				System.out.println("Scanning "+f.getCanonicalPath());
			} catch (IOException e) {				
				e.printStackTrace();
			}
			File[] files = f.listFiles();
			// A folder that cannot be read lists nothing and is skipped.
			if (files == null)
				return;
			for (int i = 0;i < files.length;i++) {
				File file = files[i];
				if (file.isFile()) {
					// A maxSize of 0 means no limit. Oversized files are skipped and not added to
					// total. A target given directly as a file bypasses this check.
					if (Settings.maxSize == 0 || Settings.maxSize >= file.length()) {
						total++;
						checkFile(file);
					}
				} else {
					// Any entry that is not a plain file is scanned recursively. Entries that are
					// neither file nor directory do nothing there.
					checkTarget(file);
				}
			}
		}
	}
	
	/**
	 * checkFile - The magic method is invoked here. If the file doesn't throw any
	 * exceptions in the array copying process, if should be a valid PE file and
	 * will be confirmed valid and scanned for signature mathces.<br>
	 * Signatures can be scanned from various parts of the file header, or even
	 * the whole file itself, depending on the selected parameters.
	 * @param f	The file to be scanned
	 */
	private static void checkFile(File f) {		
		byte[] bytes = new byte[0];
		try {			
			FileInputStream fis = new FileInputStream(f);
			bytes = new byte[fis.available()];
			fis.read(bytes,0,fis.available());
			fis.close();
			JuupFileHeader jfh = null;
			try {
				// Any Throwable from header parsing skips the file silently, so it is not counted
				// as valid.
				jfh = new JuupFileHeader(bytes); // The magic method, if it fails the file is not a valid PE file
			} catch (Throwable e) {				
				return;
			}
			// Only the first mode that is set runs, checked in the order sh, entrycrunch, fh,
			// fullsearch.
			if (Settings.sh != null) { // We're meant to find a signature from the section headers section.
				for (int a = 0;a < jfh.sections.size();a++) {
					Section s = (Section)jfh.sections.get(a);
					String name = new String(s.getSectionName());
					// Match the section name against the given regular expression
					if (name.matches(Settings.sh)) {
						System.out.println("Found a match in "+f.getCanonicalPath());
						hits++;
						break;
					}							
				}
			} else if (Settings.entrycrunch) { // We're looking for similarlities in the entrypoints of the scanned files
				int ep = 0;
				for (int a = 0;a < jfh.sections.size();a++) {
					Section s = (Section)jfh.sections.get(a);
					// Section fields are turned into hex text and parsed in base 16. A value whose
					// text exceeds 7FFFFFFF makes parseInt throw, and the outer catch handles
					// that.
					int sOff = Integer.parseInt(HelpTools.byteToHex(s.getVirtualAddress()),16);
					int sSize = Integer.parseInt(HelpTools.byteToHex(s.getVirtualSize()),16);
					int epSoff = Integer.parseInt(HelpTools.byteToHex(jfh.ADDRESS_OF_ENTRY_POINT),16);
					// A section covers the entry point when its address is at least sOff and below
					// sOff + sSize. Example: VA 0x1000, raw pointer 0x400, entry 0x1234 gives file
					// offset 0x400 + 0x234 = 0x634.
					if (epSoff - sOff >= 0) {
						if (epSoff < sOff + sSize) {
							int pointerToRawData = Integer.parseInt(HelpTools.byteToHex(s.getPointerToRawData()),16);
							ep = pointerToRawData+(epSoff - sOff);
							break;
						}
					}
				}
				// ep still being 0 means no section covered the entry point. An entry that really
				// maps to file offset 0 also takes this path.
				if (ep == 0) {
					// Fallback to last section
					Section s = (Section)jfh.sections.get(jfh.sections.size()-1);
					int sOff = Integer.parseInt(HelpTools.byteToHex(s.getVirtualAddress()),16);
					int sSize = Integer.parseInt(HelpTools.byteToHex(s.getVirtualSize()),16);
					int epSoff = Integer.parseInt(HelpTools.byteToHex(jfh.ADDRESS_OF_ENTRY_POINT),16);
					// This returns before valid++, so the file is neither grouped nor counted as
					// valid.
					if (epSoff <= sOff + sSize)
						return;					
					int pointerToRawData = Integer.parseInt(HelpTools.byteToHex(s.getPointerToRawData()),16);
					// Example: last section VA 0x5000, size 0x800, raw 0x3000, entry 0x5900 gives
					// 0x3000 + 0x900 - 0x800 = 0x3100.
					ep = pointerToRawData + (epSoff - sOff) - sSize;
				}				
				// Files are grouped by their first entry-point byte. Boxed Byte keys with equal
				// values share one list.
				Byte b = new Byte(bytes[ep]);
				if (map.get(b) == null) {				
					ArrayList a = new ArrayList();
					byte[] epBytes = new byte[80];
					// At most 80 bytes are copied. Nearer the end of the file, only the remaining
					// bytes are copied and the rest stay zero.
					if (bytes.length - ep <= 80) {
						System.arraycopy(bytes,ep,epBytes,0,bytes.length-ep);
					} else {
						System.arraycopy(bytes,ep,epBytes,0,80);
					}	
					EPData ed = new EPData();
					ed.filename = f.getName();
					ed.epdata = epBytes;
					a.add(ed);
					map.put(b,a);
				} else {					
					ArrayList a = (ArrayList)map.get(b);
					byte[] epBytes = new byte[80];						
					if (bytes.length - ep <= 80) {
						System.arraycopy(bytes,ep,epBytes,0,bytes.length-ep);
					} else {
						System.arraycopy(bytes,ep,epBytes,0,80);
					}							
					EPData ed = new EPData();
					ed.epdata = epBytes;
					ed.filename = f.getName();
					a.add(ed);
					map.put(b,a);
				}
			} else if (Settings.fh != null) { // Find a signature in the first 300 bytes of the file
				byte[] b = new byte[300];
				// A file shorter than 300 bytes makes this copy throw. The outer catch prints the
				// trace, and the file is still counted as valid.
				System.arraycopy(bytes,0,b,0,300);
				// The bytes are decoded with the platform charset. matches() needs the whole
				// 300-character string to match, and by default '.' does not match line
				// terminators.
				String str = new String(b);
				if (str.matches(Settings.fh)) {
					System.out.println("Found a match in "+f.getName());
					hits++;						
				}
			} else if (Settings.fullsearch) { // Find a signature from the entire file
				// ISO-8859-1 decodes each byte to one character, so string positions index bytes.
				String text = new String(bytes,"ISO-8859-1");				
				if (text.contains(Settings.fsString)) {
					int index = text.indexOf(Settings.fsString);						
					int end = index;
					String sub = "";						
					// The walk stops at the start of the file or at the first byte at or below 0x1E.
					// Java bytes are signed, so bytes 0x80 and up are negative and also stop it. The
					// text starts one past it.
					while(index >= 0 && bytes[index] > 0x1E && bytes[index] <= 0xA7 ) { // Walk back to the start of the surrounding text
						index--;
					}
					sub = text.substring(index+1,end+Settings.fsString.length());
					System.out.println(sub+"##"+f.getName());
					hits++;
				}
			}
		} catch (Exception e) {
			e.printStackTrace(System.out);
		}				
		// valid counts every file that parsed, even when a later scan step threw.
		valid++;		
	}
	
	/**
	 * usage - Print out the syntax
	 */
	private static void usage() {
		System.out.println("PatFinder version "+VERSION);
		System.out.println("Author: Jane Doe (jane@patfinder.example)");
		System.out.println("Syntax: java -jar PatFinder.jar -f <target> <options>");
		System.out.println("-f <target>          Specify a target file or directory to scan.");
		System.out.println("-sh <regexp>         Scan section headers for <regexp>");
		System.out.println("-fh <regexp>         Scan first 300 bytes for <regexp>");
		System.out.println("-fs <string>         Fullsearch. Search for the given string anywhere in the file.");
		System.out.println("-ec <hexbyte>        EntryCrunch, searches similarities in entrypoints");		
		System.out.println("-ms <size>           Set the maximum filesize to scan");
		System.out.println("-cc <tgt1> <tgt2>    CrazyCrunch. Bruteforce two files against each other");
		System.out.println("                     looking for a common signature. Ignores nullbytes");
		System.out.println("                     in order to make the signature better.");
		System.out.println("                     Do not specify -f when using -cc");		
		System.out.println("Optional flags to use with CrazyCrunch:");
		System.out.println("-chunksize <size>    Use chunks of this size when searching for signatures.");
		System.out.println("                     Default is 512 bytes.");
		System.out.println("-hits <count>        Display signatures that have more hits than the argument.");
		System.out.println("                     Default is 256 hits inside a 512 bytes search area.");
		System.out.println("NOTES:");		
		System.out.println("If you have any suggestions / bugreports please contact me at");
		System.out.println("jane@patfinder.example");
	}
	
	/**
	 * byteToHex - converts a byte to it's hexadecimal representation
	 * @param data	the data to be converted
	 * @return the two hexadecimal digits of the byte
	 */
	public static String byteToHex(byte data) {
		StringBuffer buf = new StringBuffer();
		// >>> promotes the byte to int with sign extension, and the 0x0F mask keeps only the high
		// nibble. For example, (byte)0xA7 gives "A7".
		buf.append(toHexChar((data >>> 4) & 0x0F));
		buf.append(toHexChar(data & 0x0F));
		return buf.toString();
	}
	
	public static String bytesToHex(byte[] data) {
		StringBuffer buf = new StringBuffer();	
		for (int i = 0;i < data.length;i++) {
			buf.append(byteToHex(data[i]));
			buf.append(" ");
		}			
		return buf.toString();
	}
	
	public static byte[] toBinArray(String hexStr) {
		byte[] bArray = new byte[hexStr.length()/2];
		for (int i =0; i< (hexStr.length()/2); i++) {
			// Each single hex digit parses to 0..15, and lowercase digits are accepted. An odd
			// trailing character is dropped.
			byte firstNibble = Byte.parseByte(hexStr.substring(2*i,2*i+1), 16); // [x,y)
			byte secondNibble = Byte.parseByte(hexStr.substring(2*i+1,2*i+2),16);
			// Example: "C3" gives 0xC0 | 0x3 = 195, which the cast to byte turns into -61.
			int finalByte = (secondNibble) | (firstNibble << 4 ); // bit-operations only with numbers, not bytes.
			bArray[i] = (byte) finalByte;
		}
		return bArray;
	}
	
	/**
	 * Only 0..15 are expected. Larger values give characters past 'F'.
	 */
	public static char toHexChar(int i) {		
		if ((0 <= i) && (i <= 9))
			return (char)('0' + i);
		else
			return (char)('A' + (i-10));
	}
}
