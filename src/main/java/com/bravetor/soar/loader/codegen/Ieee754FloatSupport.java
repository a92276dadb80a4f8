package com.bravetor.soar.loader.codegen;

/**
 * IEEE 754 doubles, stored as they are.
 */
public class Ieee754FloatSupport implements FloatSupport {

    @Override
    public long toBits(double value) {
        return Double.doubleToRawLongBits(value);
    }
}
