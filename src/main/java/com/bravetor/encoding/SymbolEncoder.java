package com.bravetor.encoding;

/**
 * Encodes symbol names into byte arrays.
 */
public interface SymbolEncoder {

    /** Encodes the bytes from start, length bytes; past the end of the source they are zeros. */
    byte[] encodeBytes(byte[] source, int start, int length);

    byte[] encodeChars(char[] source, int start, int length);

    byte[] encodeAll(char[] source);
}
