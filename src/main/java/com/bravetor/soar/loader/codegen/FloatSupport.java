package com.bravetor.soar.loader.codegen;

/**
 * How the target stores a double: the bits written for a double value.
 */
public interface FloatSupport {

    long toBits(double value);
}
