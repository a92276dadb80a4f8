package com.bravetor.soar.model.constants;

/**
 * Reference to an immutable object by its identifier, with its value. Two references with the same identifier
 * are equal.
 */
public class ImmutableRef {
    private final String identifier;
    /** The text of the value, as declared. */
    public final String value;

    public ImmutableRef(String identifier, String value) {
        this.identifier = identifier;
        this.value = value;
    }

    public String getIdentifier() {
        return identifier;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof ImmutableRef && identifier.equals(((ImmutableRef) other).identifier);
    }

    @Override
    public int hashCode() {
        return identifier.hashCode();
    }
}
