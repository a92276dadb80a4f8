package com.bravetor.soar.model.constants;

/**
 * Reference to an immutable object by its identifier. Two references with the same identifier
 * are equal.
 */
public class ImmutableRef {
    private final String identifier;

    public ImmutableRef(String identifier) {
        this.identifier = identifier;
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
