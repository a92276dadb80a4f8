package com.bravetor.soar.model.types;

/**
 * Reference to a field, with its access flags.
 */
public class FieldRef extends MemberDescriptor {
    private final int accessFlags;

    public FieldRef(ClassRef owner, byte[] name, byte[] descriptor, int accessFlags) {
        super(owner, name, descriptor);
        this.accessFlags = accessFlags;
    }

    public int getAccessFlags() {
        return accessFlags;
    }
}
