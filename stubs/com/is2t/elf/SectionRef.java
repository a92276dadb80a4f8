package com.is2t.elf;

/**
 * Stand-in for the ELF section reference of an outside library that cannot be had: what a symbol
 * is bound to.
 */
public interface SectionRef {
}
