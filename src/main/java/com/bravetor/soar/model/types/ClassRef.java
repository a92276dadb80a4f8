package com.bravetor.soar.model.types;

import com.bravetor.soar.model.refs.Namespace;

import java.util.Arrays;

/**
 * Reference to a class by its internal name (slash separated). Two references to the same name
 * are equal.
 */
public class ClassRef extends TypeRef {
    private final byte[] internalName;
    private final Namespace namespace;

    public ClassRef(byte[] internalName, Namespace namespace) {
        this.internalName = internalName;
        this.namespace = namespace;
    }

    public byte[] getInternalName() {
        return internalName;
    }

    /** Returns the name with dots in place of slashes. */
    public byte[] getJavaName() {
        byte[] name = internalName.clone();
        for (int i = name.length; --i >= 0;) {
            if (name[i] == '/') {
                name[i] = '.';
            }
        }
        return name;
    }

    public Namespace getNamespace() {
        return namespace;
    }

    @Override
    public boolean isArray() {
        return false;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof ClassRef && Arrays.equals(internalName, ((ClassRef) other).internalName);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(internalName);
    }

    @Override
    public String toString() {
        return new String(internalName);
    }
}
