package com.bravetor.encoding;

/**
 * Resolves the symbols of a symbol table.
 */
public interface SymbolResolver {
}
