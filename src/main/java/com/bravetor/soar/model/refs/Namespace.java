package com.bravetor.soar.model.refs;

/**
 * Namespace in which a class name is resolved.
 */
public class Namespace {
    /** The namespace of the classpath. */
    public static final Namespace DEFAULT = new Namespace();
}
