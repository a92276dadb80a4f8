package com.is2t.elf;

/**
 * Stand-in for the ELF value of an outside library that cannot be had: a value written into a
 * header field, such as a section address.
 */
public interface Value {
}
