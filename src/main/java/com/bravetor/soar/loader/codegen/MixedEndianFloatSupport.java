package com.bravetor.soar.loader.codegen;

/**
 * Mixed-endian doubles: the two 16-bit halves of each word swapped.
 */
public class MixedEndianFloatSupport implements FloatSupport {

    @Override
    public long toBits(double value) {
        long bits = Double.doubleToRawLongBits(value);
        return (bits & 0xFFFF0000FFFFL) << 16 | (bits >>> 16) & 0xFFFF0000FFFFL;
    }
}
