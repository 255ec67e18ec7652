/**
 * PEHeader - contains the various parts of the PE and COFF headers.
 */
public class PEHeader extends DOSHeader {	
	/**
	 * These fields are static like those in DOSHeader, so the values of only one parsed header can
	 * be held at a time. Every field keeps raw file bytes. Multi-byte values are stored
	 * little-endian in a PE file, so they are in reverse order compared with how they are written
	 * as numbers.
	 */
	protected static byte[] PE_SIGNATURE; // PE\0\0
	
	/* Beginning of the COFF header */
	protected static byte[] IMAGE_FILE_MACHINE; // Architecture string
	/**
	 * The number of section headers that follow the optional header. The section table length
	 * depends on this value.
	 */
	protected static byte[] NUMBER_OF_SECTIONS; // Number of sections	
	protected static byte[] TIMEDATESTAMP; // Date and time file was
	// created		
	protected static byte[] POINTER_TO_SYMBOL_TABLE; // File
	// offset of
	// the COFF
	// symbol
	// table
	protected static byte[] NUMBER_OF_SYMBOLS; // Number of
	// entries in
	// the symbol
	// table
	protected static byte[] SIZE_OF_OPTIONAL_HEADER; // The size
	// of the
	// following
	// header
	// section
	protected static byte[] CHARACTERISTICS;

	/* Beginning of the PE header part */
	/**
	 * MAGIC<br>
	 * This is a 0x010B for 32 bit header, and 0x020B for a 64 bit header.
	 */
	protected static byte[] MAGIC;
	/**
	 * VERSION<br>
	 * Byte 1 and 2 is the major version, and 3 and 4 is the minor version.
	 */
	protected static byte[] VERSION;
	/**
	 * SIZE_OF_CODE<br>
	 * The size of the code in bytes.
	 */
	protected static byte[] SIZE_OF_CODE;
	/**
	 * SIZE_OF_INITIALIZED_DATA<br>
	 * The size of the initialized data in bytes.
	 */
	protected static byte[] SIZE_OF_INITIALIZED_DATA;
	/**
	 * SIZE_OF_UNINITIALIZED_DATA<br>
	 * The size of the uninitialized data in bytes.
	 */
	protected static byte[] SIZE_OF_UNINITIALIZED_DATA;
	/**
	 * ADDRESS_OF_ENTRY_POINT<br>
	 * The relative virtual address for the entry point of this file.
	 */
	protected static byte[] ADDRESS_OF_ENTRY_POINT;
	/**
	 * BASE_OF_CODE<br>
	 * The relative address for the start of this section.
	 */
	protected static byte[] BASE_OF_CODE;
	/**
	 * BASE_OF_DATA<br>
	 * The relative address for the data segment of this section.
	 */
	protected static byte[] BASE_OF_DATA;
	// This section below only exists in a PE file
	/**
	 * IMAGE_BASE<br>
	 * Virtual address of first byte of the file, used for realigning and
	 * relocation operations. This section must then have an exact multiple of
	 * 64 kilo-bytes.
	 */
	protected static byte[] IMAGE_BASE;
	/**
	 * SECTION_ALIGNMENT<br>
	 * The alignment of the section in virtual memory.
	 */
	protected static byte[] SECTION_ALIGNMENT;
	/**
	 * FILE_ALIGNMENT<br>
	 * The alignment of the section in the file, for optimal reading speeds in
	 * NTFS these are set to a power of two over or equal to 512, so up to 64
	 * KiloBytes.
	 */
	protected static byte[] FILE_ALIGNMENT;
	/**
	 * MAJOR_OS_VERSION<br>
	 * The major version number for the O/S version required to run this image.
	 */
	protected static byte[] MAJOR_OS;
	/**
	 * MINOR_OS_VERSION<br>
	 * The minor version number for the O/S version required to run this image.
	 */
	protected static byte[] MINOR_OS;
	/**
	 * SUBSYSTEM_VERSION<br>
	 * Major version of Subsystem.
	 */
	protected static byte[] SUBSYSTEM_VERSION;
	/**
	 * RESERVED1<br>
	 * Win32VersionValue !!!!!!!!!!!!!!.
	 */
	protected static byte[] RESERVED1;
	/**
	 * SIZE_OF_IMAGE<br>
	 * The size of the contents of this image, including all headers, rounded up
	 * to multiple of section alignment.
	 */
	protected static byte[] SIZE_OF_IMAGE;
	/**
	 * SIZE_OF_HEADERS<br>
	 * The combined size of the MS DOS stub, PE Header and section headers
	 * rounded up to multiple of the file alignment.
	 */
	protected static byte[] SIZE_OF_HEADERS;
	/**
	 * PE_CHECKSUM<br>
	 * The image code checksum .. don't ask.
	 */
	protected static byte[] PE_CHECKSUM;
	/**
	 * SUBSYSTEM<br>
	 * What subsystem does this PE file need to run it?
	 */
	protected static byte[] SUBSYSTEM;
	/**
	 * DLL_CHARACTERISTICS<br>
	 * 0x0400 prevents this dll from being called upon new process creation.
	 */
	protected static byte[] DLL_CHARACTERISTICS;
	/**
	 * SIZE_OF_STACK_RESERVE<br>
	 * Stack address space to reserve at load-time.
	 */
	protected static byte[] SIZE_OF_STACK_RESERVE;
	/**
	 * SIZE_OF_STACK_COMMIT<br>
	 * Amount of the reserve to allocate at first.
	 */
	protected static byte[] SIZE_OF_STACK_COMMIT;
	/**
	 * SIZE_OF_HEAP_RESERVE<br>
	 * Heap address space to reserve at load-time.
	 */
	protected static byte[] SIZE_OF_HEAP_RESERVE;
	/**
	 * SIZE_OF_HEAP_COMMIT<br>
	 * Amount of the heap reserve to allocate at first.
	 */
	protected static byte[] SIZE_OF_HEAP_COMMIT;
	/**
	 * LOADER_FLAGS<br>
	 * Obsolete.
	 */
	protected static byte[] LOADER_FLAGS;
	/**
	 * SIZE_OF_DATA_DIRECTORY<br>
	 * Size of the data directory records that are following
	 */
	protected static byte[] SIZE_OF_DATA_DIRECTORY;
	// The data directory
	protected static byte[] EXPORT_DIRECTORY_POINTERS;
	/**
	 * Data directory entries come in pairs: a relative virtual address followed by a size in
	 * bytes. The pairs follow the standard directory order, so a field can't be moved without
	 * shifting every entry after it.
	 */
	protected static byte[] APP_BASE_OF_IMPORT;
	protected static byte[] APP_IMPORT_SIZE;
	protected static byte[] APP_BASE_OF_RSRC;
	protected static byte[] APP_RSRC_SIZE;
	protected static byte[] APP_BASE_OF_EXCEPTION;
	protected static byte[] APP_EXCEPTION_SIZE;
	protected static byte[] APP_BASE_OF_SECURITY;
	protected static byte[] APP_SECURITY_SIZE;
	protected static byte[] APP_BASE_OF_RELOC;
	protected static byte[] APP_RELOC_SIZE;
	protected static byte[] APP_BASE_OF_DEBUG;
	protected static byte[] APP_DEBUG_SIZE;
	protected static byte[] APP_BASE_OF_COPYRIGHT;
	protected static byte[] APP_COPYRIGHT_SIZE;
	protected static byte[] APP_BASE_OF_GP;
	protected static byte[] APP_GP_SIZE;
	protected static byte[] APP_BASE_OF_TLS;
	protected static byte[] APP_TLS_SIZE;
	protected static byte[] APP_BASE_OF_LOAD_CONFIG;
	protected static byte[] APP_LOAD_CONFIG_SIZE;
	protected static byte[] APP_BASE_OF_SECIMP;
	protected static byte[] APP_SECIMP_SIZE;
	/**
	 * The last, reserved directory entry. Any entries beyond it are ignored.
	 */
	protected static byte[] RESERVED2;
	// There may be more .. We don't care. --
	
	protected static final byte[] i386 = new byte[]{0x01,0x4C};
	/**
	 * Machine codes are written high byte first, the reverse of the file's little-endian order.
	 * For example, 0x014C appears in the file as 4C 01.
	 */
	protected static final byte[] i486 = new byte[]{0x01,0x4D};
	protected static final byte[] i586 = new byte[]{0x01,0x4E};
}
