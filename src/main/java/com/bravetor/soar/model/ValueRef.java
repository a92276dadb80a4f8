package com.bravetor.soar.model;

import com.bravetor.soar.model.types.TypeRef;

/**
 * A value of a known type.
 */
public class ValueRef {
    private final TypeRef type;

    public ValueRef(TypeRef type) {
        this.type = type;
    }

    public TypeRef getType() {
        return type;
    }
}
