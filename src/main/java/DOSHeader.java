/**
 * Contains the MSDOS header bytes.
 */
public class DOSHeader {
	/**
	 * All header fields are static, so every subclass and instance shares one set of values. Each
	 * holds the raw bytes of one MS-DOS header field, in file order, with no conversion to a
	 * number.
	 */
	protected static byte[] DOS_SIGNATURE; // Just a nice MZ for
	// courtesy to the
	// dos platform.	
	protected static byte[] LAST_PAGE_SIZE; // Number of bytes
	// in the last block.
	protected static byte[] TOTAL_PAGES_IN_FILE; // In blocks of
	// 512 bytes.
	// Includes the
	// DOS header.
	protected static byte[] RELOCATION_ITEMS; // Number of
	// relocation
	// items in the
	// relocation
	// table.
	protected static byte[] DOS_HEADER_SIZE; // The size of the
	// dos header in
	// paragraphs.
	// (16 bytes.)
	protected static byte[] MINIMUM_EXTRA_PARAGRAPHS; // Minimum
	// number of
	// paragraphs
	// needed to
	// be
	// allocated.
	protected static byte[] MAXIMUM_EXTRA_PARAGRAPHS; // Maximum
	// number of
	// paragraphs
	// that need
	// to be
	// allocated.
	protected static byte[] INITIAL_STACK_SEGMENT; // Segment of
	// the
	// stacksegment.
	// Will be
	// incremented
	// by
	// the loader.
	protected static byte[] INITIAL_STACK_POINTER; // The initial
	// value for
	// the
	// stackpointer.
	// Set to the
	// end of the
	// program.
	protected static byte[] CHECKSUM_FOR_HEADER; // If a one's
	// complement
	// checksum of
	// the data
	// then this
	// word
	// contains
	// the value
	// which
	// makes the
	// sum equal
	// 0xFFFF.
	// will anyone
	// ever use
	// this?
	protected static byte[] INITIAL_INSTRUCTION_POINTER;
	protected static byte[] INITIAL_CODE_SEGMENT; // This is the
	// temp value
	// of code
	// segment.
	// Also easy to
	// edit with a
	// hex editor.
	protected static byte[] RELOCATION_TABLE_OFFSET; // offset to
	// a
	// relocation
	// table
	protected static byte[] OVERLAY_NUMBER;
	protected static byte[] DOS_RESERVED;
	/**
	 * Raw bytes of the DOS header word that gives the file offset where the PE signature starts.
	 * PE parsing reads this word before it reads anything in PEHeader.
	 */
	protected static byte[] PE_HEADER_POINTER; // Pointer to the
	// PE header.		
}
