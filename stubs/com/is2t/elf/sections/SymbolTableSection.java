package com.is2t.elf.sections;

/**
 * Stand-in for the ELF symbol table of an outside library that cannot be had: its symbols, 16
 * bytes each.
 */
public class SymbolTableSection extends Section {
	public ElfSymbol[] symbols = {};

	public SymbolTableSection(byte[] name) {
		super(name, 2, 0, null, 0, 4);
	}

	public void setSymbols(ElfSymbol[] symbols) {
		this.symbols = symbols;
		size = symbols.length * 16;
	}
}
