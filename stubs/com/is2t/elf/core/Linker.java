package com.is2t.elf.core;

import com.bravetor.platform.Platform;

/**
 * Stand-in for the ELF linker of an outside library that cannot be had: it gives the prefix of
 * relocation section names, encoded by its platform.
 */
public class Linker {
	private final Platform platform;

	public Linker(Platform platform) {
		this.platform = platform;
	}

	/** Returns the encoded ".rel" that starts the name of a relocation section. */
	public byte[] getRelocationPrefix() {
		return platform.encodeChars(".rel".toCharArray());
	}
}
