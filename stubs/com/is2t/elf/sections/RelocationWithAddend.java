package com.is2t.elf.sections;

/**
 * Stand-in for the ELF relocation with addend of an outside library that cannot be had.
 */
public class RelocationWithAddend extends Relocation {
	public final int addend;

	public RelocationWithAddend(int offset, ElfSymbol symbol, int type, int addend) {
		super(offset, symbol, type);
		this.addend = addend;
	}
}
