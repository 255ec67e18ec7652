/*
 * Builds minimal PE32 images byte by byte, writes them to a temporary folder and runs PatFinder in
 * a child JVM, checking its combined output for each option: -sh, -fh, -fs, -ec, -ms and -cc. pe,
 * bytes, write and folder make the inputs. run starts the program from target/classes, so the
 * classes must be compiled there first. The last two tests parse images in-process with
 * JuupFileHeader, checking the report text and the InvalidPEFileException thrown for an image
 * without the MZ or PE signature.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Runs PatFinder as its users do, one new JVM a run, over small PE32 images written to a
 * temporary folder.
 */
public class PatFinderTest {

	/**
	 * Each test gets a fresh root, so the file counts a scan reports include only that test's
	 * files.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * A PE32 image: MZ, e_lfanew 0x80, "PE\0\0", machine 4C 01, a 224-byte optional header with
	 * magic 0x10B and OS version 6.1 followed by image version 5.0. Section i has
	 * virtual address 0x1000 * (i + 1), virtual size 0x100 and raw data at 0x200 * (i + 1). The
	 * text is written at 0x40 and the code at 0x200, where an entry of 0x1000 lies.
	 */
	static byte[] pe(int entry, String text, byte[] code, String... sections) throws Exception {
		// The first 0x200 bytes hold the headers, and each section gets a further 0x200-byte
		// block, so section i's raw data at 0x200 * (i + 1) stays inside the array; two sections
		// give 0x600 bytes.
		byte[] b = new byte[0x200 * (sections.length + 1)];
		// Absolute puts leave the position alone, so every offset below counts from the array
		// start, and multi-byte values land little-endian as PE stores them.
		ByteBuffer buf = ByteBuffer.wrap(b).order(ByteOrder.LITTLE_ENDIAN);
		// 0x4550 written little-endian yields the bytes 'P' 'E' 0 0 at 0x80, the offset that 0x3C
		// points to.
		buf.put(0, (byte) 'M').put(1, (byte) 'Z').putInt(0x3C, 0x80).putInt(0x80, 0x4550);
		buf.putShort(0x84, (short) 0x14C).putShort(0x86, (short) sections.length);
		// The optional header starts at 0x98, 20 bytes after the COFF header at 0x84; 0x80 + 40 is
		// 0x98 + 16, the entry point field.
		buf.putShort(0x94, (short) 0xE0).putShort(0x98, (short) 0x10B).putInt(0x80 + 40, entry);
		// Offsets 0x98 + 40, + 42 and + 44: the major and minor OS version, then the major image
		// version.
		buf.putShort(0x80 + 64, (short) 6).putShort(0x80 + 66, (short) 1).putShort(0x80 + 68, (short) 5);
		// ISO-8859-1 gives one byte a char, so length() is the byte count; text up to 64 bytes
		// fits before the signature at 0x80.
		System.arraycopy(text.getBytes("ISO-8859-1"), 0, b, 0x40, text.length());
		for (int i = 0; i < sections.length; i++) {
			// The section table starts at 0x98 + 0xE0 = 0x178, with 40 bytes an entry, so section
			// 1 starts at 0x1A0.
			int o = 0x178 + 40 * i;
			// Names shorter than 8 keep zero padding from the new array.
			System.arraycopy(sections[i].getBytes("ISO-8859-1"), 0, b, o, sections[i].length());
			buf.putInt(o + 8, 0x100).putInt(o + 12, 0x1000 * (i + 1));
			buf.putInt(o + 16, 0x200).putInt(o + 20, 0x200 * (i + 1));
		}
		// The code lands in section 0's raw data, so entry 0x1000 maps to 0x1000 - 0x1000 + 0x200
		// = 0x200.
		System.arraycopy(code, 0, b, 0x200, code.length);
		return b;
	}

	/**
	 * The cast keeps the low 8 bits, letting callers write 0xE8 without a byte cast.
	 */
	static byte[] bytes(int... values) {
		byte[] b = new byte[values.length];
		for (int i = 0; i < values.length; i++)
			b[i] = (byte) values[i];
		return b;
	}

	File write(String name, byte[] data) throws Exception {
		File f = new File(tmp.getRoot(), name);
		// Creates subfolders so names like many/3.exe work.
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), data);
		return f;
	}

	/** Two PE files and a plain one: a.exe (.text, .rsrc), b.exe (.text, .data), plain.txt. */
	String folder() throws Exception {
		// a.exe and b.exe share entry byte 0xE8; plain.txt has no MZ, making it the one file
		// counted but not valid.
		write("a.exe", pe(0x1000, "\0My signature text", bytes(0xE8, 1, 2), ".text", ".rsrc"));
		write("b.exe", pe(0x1000, "\u00E8\u00AA\u00BB\0other signature", bytes(0xE8, 5, 6), ".text", ".data"));
		write("plain.txt", "hello, not a PE file\n".getBytes("ISO-8859-1"));
		return tmp.getRoot().getPath();
	}

	/** Each run may hold at most 64 files open, so a file left open shows in a scan of more. */
	static String run(String... args) throws Exception {
		// "$@" takes the java command, with the fourth element as $0; exec makes java inherit the
		// 64-file limit.
		List<String> cmd = new ArrayList<String>(Arrays.asList("bash", "-c", "ulimit -n 64 && exec \"$@\"", "bash",
				System.getProperty("java.home") + "/bin/java", "-cp", "target/classes", "PatFinder"));
		cmd.addAll(Arrays.asList(args));
		Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
		// The \A delimiter makes the whole output one token; reading it before waitFor keeps the
		// child from blocking on a full pipe.
		String out = new Scanner(p.getInputStream(), "ISO-8859-1").useDelimiter("\\A").next();
		p.waitFor();
		return out;
	}

	@Test
	public void usageForNoArgumentUnknownOptionAndMissingValue() throws Exception {
		// No arguments, an unknown option, and -f without its value.
		for (String[] args : new String[][] { {}, { "-x" }, { "-f" } }) {
			String out = run(args);
			assertTrue(out.contains("Syntax: java -jar PatFinder.jar -f <target> <options>"));
			assertFalse(out.contains("starting up"));
		}
	}

	@Test
	public void sectionHeaders() throws Exception {
		String out = run("-f", folder(), "-sh", "\\.rsrc.*");
		assertTrue(out.contains("Found a match in " + new File(tmp.getRoot(), "a.exe").getCanonicalPath()));
		assertFalse(out.contains("b.exe"));
		assertTrue(out.contains("Scanned total 3 files of which 2 were valid PE files"));
		assertTrue(out.contains("Found 1 hits."));

		// 100 files exceed the 64-file limit, so a file handle left open would break this scan.
		for (int i = 0; i < 100; i++)
			write("many/" + i + ".exe", pe(0x1000, "", new byte[0], ".many"));
		out = run("-f", new File(tmp.getRoot(), "many").getPath(), "-sh", "\\.many.*");
		assertTrue(out.contains("Found 100 hits."));
	}

	@Test
	public void firstBytes() throws Exception {
		// (?s) lets . match line breaks among the header bytes.
		String out = run("-f", folder(), "-fh", "(?s).*My signature.*");
		assertTrue(out.contains("Found a match in a.exe"));
		assertTrue(out.contains("Found 1 hits."));
	}

	@Test
	public void fullSearchPrintsTextFromItsFirstByte() throws Exception {
		List<String> lines = Arrays.asList(run("-f", folder(), "-fs", "signature").split("\r?\n"));
		assertTrue(lines.contains("My signature##a.exe"));
		assertTrue(lines.contains("other signature##b.exe"));
		// Text at the very start of the file
		assertTrue(run("-f", folder(), "-fs", "MZ").contains("MZ##a.exe"));
	}

	@Test
	public void entryCrunch() throws Exception {
		String dir = folder();
		// Placed in a subfolder, c.exe is found only if the scan descends into directories.
		write("sub/c.exe", pe(0x1000, "", bytes(0x55, 0x8B, 0xEC), ".text"));
		String out = run("-f", dir, "-ec");
		int biggest = out.indexOf("The biggest entrypointset contains 2 hits:");
		int second = out.indexOf("The second biggest entrypointset contains 1 hits:");
		// The listed bytes end in 00 because the image is zero after the three code bytes.
		assertTrue(biggest >= 0 && biggest < out.indexOf("b.exe\tE8 05 06 00"));
		assertTrue(out.indexOf("a.exe\tE8 01 02 00") < second && second < out.indexOf("c.exe\t55 8B EC 00"));

		// A hex byte after -ec keeps only entry points starting with it.
		out = run("-f", dir, "-ec", "55");
		assertTrue(out.contains("c.exe\t55 8B EC 00"));
		assertFalse(out.contains("a.exe"));

		out = run("-f", dir, "-ec", "-nf");
		assertTrue(out.contains("\nE8 01 02 00"));
		assertFalse(out.contains(".exe"));

		// No entry point starts with 0x99, so nothing follows the totals line.
		out = run("-f", dir, "-ec", "99");
		assertTrue(out.endsWith("Scanned total 4 files of which 3 were valid PE files\n"));
	}

	@Test
	public void entryCrunchFallsBackToTheLastSection() throws Exception {
		// Past the last section's end, the entry is taken from its raw data: 0x200 + 0x200 - 0x100.
		byte[] past = pe(0x1200, "", new byte[0], ".text");
		past[0x300] = (byte) 0xC3;
		write("past.exe", past);
		// Before every section, the file is neither grouped nor counted as valid.
		write("before.exe", pe(0x500, "", bytes(0xE8), ".text"));
		String out = run("-f", tmp.getRoot().getPath(), "-ec");
		assertTrue(out.contains("Scanned total 2 files of which 1 were valid PE files"));
		assertTrue(out.contains("past.exe\tC3 00"));
		assertFalse(out.contains("before.exe"));
	}

	@Test
	public void maxSizeSkipsLargerFilesButNotASingleTarget() throws Exception {
		String dir = folder();
		// Padded to 5000 bytes, above the 2000-byte limit.
		File big = write("big.exe", Arrays.copyOf(pe(0x1000, "", new byte[0], ".big"), 5000));
		String out = run("-f", dir, "-ms", "2000", "-sh", ".*");
		assertFalse(out.contains("big.exe"));
		assertTrue(out.contains("Scanned total 3 files of which 2 were valid PE files"));
		assertTrue(out.contains("Found 2 hits."));

		out = run("-f", big.getPath(), "-ms", "2000", "-sh", ".*");
		assertTrue(out.contains("Scanned total 1 files of which 1 were valid PE files"));
	}

	@Test
	public void crazyCrunch() throws Exception {
		// Nonzero bytes 1 through 32, set at different offsets in zero-filled files.
		byte[] block = new byte[32];
		for (int i = 0; i < block.length; i++)
			block[i] = (byte) (i + 1);
		byte[] one = new byte[1200];
		byte[] two = new byte[1300];
		System.arraycopy(block, 0, one, 900, 32);
		System.arraycopy(block, 0, two, 1000, 32);
		String first = write("one.bin", one).getPath();
		String second = write("two.bin", two).getPath();

		// The 32 matching bytes give hitcount 32, above the threshold of 31.
		String out = run("-cc", first, second, "-chunksize", "32", "-hits", "31");
		assertTrue(out.contains("Possible signature with hitcount:32 at i:900 and j:1000"));
		// Bytes 0x11 to 0x20 are the block's second 16; the row is expected twice, once for each
		// file.
		String row = "11 12 13 14 15 16 17 18 19 1A 1B 1C 1D 1E 1F 20 ";
		assertEquals(2, out.split(row, -1).length - 1);

		// With threshold 32 the same hitcount of 32 is not reported.
		out = run("-cc", first, second, "-chunksize", "32", "-hits", "32");
		assertFalse(out.contains("Possible signature"));
	}

	@Test
	public void headerReport() throws Exception {
		byte[] image = pe(0x1000, "", new byte[0], ".text", ".rsrc");
		String report = new JuupFileHeader(image).toString();
		assertTrue(report.contains("                    Machine:    014C (Intel386)\r\n"));
		assertTrue(report.contains("         Number of Sections:    0002\r\n"));
		assertTrue(report.contains("     Address of Entry Point:    00001000\r\n"));
		assertTrue(report.contains("Major OS Version:    0006\r\n           Minor OS Version:    0001\r\n"));
		assertTrue(report.contains("                       Name:    .rsrc\r\n"
				+ "               Virtual Size:    00000100\r\n"
				+ "            Virtual Address:    00002000\r\n"
				+ "           Size of Raw Data:    00000200\r\n"
				+ "        Pointer to Raw Data:    00000400\r\n"));
		assertTrue(report.contains("                       Name:    .text\r\n"));
		assertTrue(report.endsWith("Characteristics:    00000000\r\n\r\n"));

		// A machine type that is none of the three is not named after the file parsed before.
		image[0x84] = 0x64;
		image[0x85] = (byte) 0x86;
		report = new JuupFileHeader(image).toString();
		assertTrue(report.contains("                    Machine:    8664 null\r\n"));

		// A PE32+ image: its 240-byte optional header puts the section table 16 bytes later.
		image[0x94] = (byte) 0xF0;
		// Magic becomes 0x20B.
		image[0x98] = 0x0B;
		image[0x99] = 2;
		// Moves both 40-byte entries to 0x98 + 0xF0 = 0x188.
		System.arraycopy(image, 0x178, image, 0x188, 80);
		report = new JuupFileHeader(image).toString();
		assertTrue(report.contains("                       Name:    .rsrc\r\n"
				+ "               Virtual Size:    00000100\r\n"
				+ "            Virtual Address:    00002000\r\n"));
	}

	@Test
	public void headerRejectsFilesThatAreNotPE() throws Exception {
		byte[] noMZ = pe(0x1000, "", new byte[0], ".text");
		noMZ[0] = 'X';
		byte[] noPE = pe(0x1000, "", new byte[0], ".text");
		// Replaces the 'E' of the signature.
		noPE[0x81] = 'X';
		for (byte[] image : new byte[][] { noMZ, noPE }) {
			try {
				new JuupFileHeader(image);
				throw new AssertionError("parsed a file that is not PE");
			} catch (InvalidPEFileException expected) {
			}
		}
	}
}
