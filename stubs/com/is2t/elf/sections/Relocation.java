package com.is2t.elf.sections;

/**
 * Stand-in for the ELF relocation of an outside library that cannot be had: an offset in the
 * target section, the symbol it refers to and the relocation type.
 */
public class Relocation {
	public int offset;
	public final ElfSymbol symbol;
	public final int type;

	public Relocation(int offset, ElfSymbol symbol, int type) {
		this.offset = offset;
		this.symbol = symbol;
		this.type = type;
	}
}
