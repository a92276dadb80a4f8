package com.bravetor.soar.model.types;

/**
 * Reference to a class or an array type.
 */
public abstract class TypeRef {

    public abstract boolean isArray();
}
