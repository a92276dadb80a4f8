package com.is2t.elf.sections;

import com.is2t.elf.SectionRef;

/**
 * Stand-in for the ELF symbol of an outside library that cannot be had: the fields of a symbol
 * table entry and the section it is bound to.
 */
public class ElfSymbol {
	public final byte[] name;
	public int value;
	/** st_other: the symbol visibility. */
	public final int flags;
	public int size;
	/** st_info: the binding in the high four bits (1 global), the type in the low four. */
	public int info;
	/** st_shndx: 0 undefined, 65521 absolute. */
	public int sectionIndex;
	public Section section;

	public ElfSymbol(byte[] name, int value, int flags, int size, int info, int sectionIndex) {
		this.name = name;
		this.value = value;
		this.flags = flags;
		this.size = size;
		this.info = info;
		this.sectionIndex = sectionIndex;
	}

	public void setGlobal() {
		info = 0x10 | (info & 0xF);
	}

	public void setLocal() {
		info &= 0xF;
	}

	public void setNoType() {
		info &= 0xF0;
	}

	public void setUndefined() {
		sectionIndex = 0;
	}

	public void bindTo(Section section) {
		this.section = section;
	}

	public SectionRef getSectionRef() {
		return section;
	}
}
