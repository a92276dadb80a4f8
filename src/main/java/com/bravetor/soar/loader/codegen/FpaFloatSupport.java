package com.bravetor.soar.loader.codegen;

/**
 * Floating point accelerator doubles: the high word stored first.
 */
public class FpaFloatSupport implements FloatSupport {

    @Override
    public long toBits(double value) {
        long bits = Double.doubleToRawLongBits(value);
        return bits << 32 | bits >>> 32;
    }
}
