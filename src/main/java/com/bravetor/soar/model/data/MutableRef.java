package com.bravetor.soar.model.data;

/**
 * A named value that the program may change, with its initial text.
 */
public class MutableRef {
    public final String name;
    public final String value;

    public MutableRef(String name, String value) {
        this.name = name;
        this.value = value;
    }
}
