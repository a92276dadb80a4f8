package com.is2t.elf.sections;

import com.is2t.elf.Value;

/**
 * Stand-in for the ELF section without content of an outside library that cannot be had: only
 * its size is kept.
 */
public class NoBitsSection extends Section {

	public NoBitsSection(byte[] name, int type, int flags, Value address, int size, int alignment) {
		super(name, type, flags, address, size, alignment);
	}
}
