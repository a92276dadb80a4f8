package com.is2t.elf.sections;

import com.is2t.elf.Value;

/**
 * Stand-in for the ELF file of an outside library that cannot be had: the header fields and the
 * sections.
 */
public class ElfFile {
	/** e_type: 1 relocatable. */
	public final int type;
	public final int flags;
	public final int version;
	public final Value entry;
	public final int machine;
	/** EI_CLASS: 1 for 32 bits. */
	public final int elfClass;
	/** EI_DATA: 1 little-endian, 2 big-endian. */
	public final int dataEncoding;
	public final int osAbi;
	public final int abiVersion;
	/** The table of the section names. */
	public final StringTableSection sectionNames;
	public Section[] sections;

	public ElfFile(int type, int flags, int version, Value entry, int machine, int elfClass, int dataEncoding,
			int osAbi, int abiVersion, StringTableSection sectionNames) {
		this.type = type;
		this.flags = flags;
		this.version = version;
		this.entry = entry;
		this.machine = machine;
		this.elfClass = elfClass;
		this.dataEncoding = dataEncoding;
		this.osAbi = osAbi;
		this.abiVersion = abiVersion;
		this.sectionNames = sectionNames;
	}
}
