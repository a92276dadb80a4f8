package com.bravetor.buffer;

/**
 * Gives the one shared instance of a value.
 */
public interface Interner {

    Object apply(Object value);
}
