package com.bravetor.soar.symbols;

/**
 * Writer of the loader's output symbols.
 */
public interface SymbolWriter {
}
