package com.is2t.util;

/**
 * Stand-in for the byte array utilities of an outside library that cannot be had.
 */
public class ByteArrays {

    /** Replaces, in place, each byte equal to from with to. */
    public static void replace(byte[] bytes, byte from, byte to) {
        for (int i = bytes.length; --i >= 0;) {
            if (bytes[i] == from) {
                bytes[i] = to;
            }
        }
    }
}
