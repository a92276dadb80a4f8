package com.is2t.elf.sections;

import com.is2t.elf.Value;

/**
 * Stand-in for the ELF section with content of an outside library that cannot be had.
 */
public class ProgBitsSection extends Section {
	public final int entrySize;
	public final byte[] content;

	public ProgBitsSection(byte[] name, int type, int flags, Value address, int size, int alignment, int entrySize,
			byte[] content) {
		super(name, type, flags, address, size, alignment);
		this.entrySize = entrySize;
		this.content = content;
	}
}
