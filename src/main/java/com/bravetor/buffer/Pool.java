package com.bravetor.buffer;

/**
 * A pool of shared values.
 */
public interface Pool {
}
