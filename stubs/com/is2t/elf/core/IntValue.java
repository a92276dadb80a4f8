package com.is2t.elf.core;

import com.is2t.elf.Value;

/**
 * Stand-in for the ELF integer value of an outside library that cannot be had: a constant.
 */
public class IntValue implements Value {
	public final int value;

	public IntValue(int value) {
		this.value = value;
	}
}
