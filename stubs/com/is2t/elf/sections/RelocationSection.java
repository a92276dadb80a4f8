package com.is2t.elf.sections;

import com.is2t.elf.Value;

/**
 * Stand-in for the ELF relocation section of an outside library that cannot be had: the
 * relocations of a target section, 8 bytes each (12 with addends, type 4).
 */
public class RelocationSection extends Section {
	public Section target;
	public SymbolTableSection symbolTable;
	public Relocation[] relocations = {};

	public RelocationSection(byte[] name, int type, int flags, Value address, int size, int alignment) {
		super(name, type, flags, address, size, alignment);
	}

	public void setRelocations(Relocation[] relocations) {
		this.relocations = relocations;
		size = relocations.length * (type == 4 ? 12 : 8);
	}
}
