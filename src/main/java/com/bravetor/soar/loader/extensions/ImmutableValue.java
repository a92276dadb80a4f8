package com.bravetor.soar.loader.extensions;

/**
 * A value declared in an immutables file of the classpath: a name and its text, mutable or not.
 */
public class ImmutableValue {
    public final String name;
    public final String value;
    public final boolean mutable;

    public ImmutableValue(String name, String value, boolean mutable) {
        this.name = name;
        this.value = value;
        this.mutable = mutable;
    }
}
