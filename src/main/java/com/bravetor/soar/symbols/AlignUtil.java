package com.bravetor.soar.symbols;

/**
 * Alignment of offsets to powers of two.
 */
public final class AlignUtil {

    private AlignUtil() {
    }

    /** Rounds the value up to the next multiple of the alignment, a power of two. */
    public static int align(int value, int alignment) {
        return (value + alignment - 1) & -alignment;
    }

    public static boolean isAligned(int value, int alignment) {
        return (value & (alignment - 1)) == 0;
    }
}
