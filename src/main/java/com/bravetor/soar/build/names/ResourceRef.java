/*
 * Refers to a resource by its qualified name; equality and hashing both defer to that name, so two
 * references to the same path match.
 */
package com.bravetor.soar.build.names;

/**
 * Reference to a resource by its path.
 */
public class ResourceRef {
    private final QualifiedName name;

    public ResourceRef(QualifiedName name) {
        this.name = name;
    }

    public QualifiedName getName() {
        return name;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof ResourceRef && name.equals(((ResourceRef) other).name);
    }

    @Override
    public int hashCode() {
        return name.hashCode();
    }
}
