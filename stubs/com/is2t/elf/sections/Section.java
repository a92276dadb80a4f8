package com.is2t.elf.sections;

import com.is2t.elf.SectionRef;
import com.is2t.elf.Value;

/**
 * Stand-in for the ELF section of an outside library that cannot be had: the fields of a section
 * header.
 */
public abstract class Section implements SectionRef {
	public final byte[] name;
	/** sh_type: 1 PROGBITS, 2 SYMTAB, 3 STRTAB, 4 RELA, 8 NOBITS, 9 REL. */
	public final int type;
	/** sh_flags: 2 ALLOC. */
	public final int flags;
	public final Value address;
	protected int size;
	public final int alignment;

	protected Section(byte[] name, int type, int flags, Value address, int size, int alignment) {
		this.name = name;
		this.type = type;
		this.flags = flags;
		this.address = address;
		this.size = size;
		this.alignment = alignment;
	}

	public int getSize() {
		return size;
	}
}
