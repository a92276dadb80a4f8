package com.bravetor.soar.model;

/**
 * A referenced element (member signature, class, or value) with its id or literal.
 */
public class SimpleRef implements Reference {
    public final Object signature;
    public final int id;

    public SimpleRef(Object signature, int id) {
        this.signature = signature;
        this.id = id;
    }
}
