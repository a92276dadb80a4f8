package com.bravetor.soar.model.types;

import com.bravetor.soar.model.refs.Namespace;

/**
 * Reference to a method.
 */
public class MethodRef extends MemberDescriptor {

    public MethodRef(ClassRef owner, byte[] name, byte[] descriptor, Namespace namespace) {
        super(owner, name, descriptor);
    }
}
