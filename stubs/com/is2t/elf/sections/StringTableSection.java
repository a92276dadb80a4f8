package com.is2t.elf.sections;

import java.util.Arrays;

/**
 * Stand-in for the ELF string table of an outside library that cannot be had: names, each ended
 * by a zero byte, after a leading zero byte.
 */
public class StringTableSection extends Section {
	public byte[] content = { 0 };

	public StringTableSection(byte[] name) {
		super(name, 3, 0, null, 1, 1);
	}

	/** Appends a name and its ending zero byte. */
	public void add(byte[] name) {
		int offset = content.length;
		content = Arrays.copyOf(content, offset + name.length + 1);
		System.arraycopy(name, 0, content, offset, name.length);
		size = content.length;
	}
}
