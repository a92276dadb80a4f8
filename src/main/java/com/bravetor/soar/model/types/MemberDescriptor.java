/*
 * Holds the owner, name and descriptor that field and method references share, and gives them
 * value equality with a matching hash. Equality also requires the same runtime class, so a field
 * and a method with equal parts never compare equal.
 */
package com.bravetor.soar.model.types;

import java.util.Arrays;

/**
 * A class member: its owner, its name and its descriptor. Two descriptors of the same kind with
 * equal owner, name and descriptor are equal.
 */
public abstract class MemberDescriptor {
    private final ClassRef owner;
    private final byte[] name;
    private final byte[] descriptor;

    protected MemberDescriptor(ClassRef owner, byte[] name, byte[] descriptor) {
        this.owner = owner;
        this.name = name;
        this.descriptor = descriptor;
    }

    public ClassRef getOwner() {
        return owner;
    }

    public byte[] getName() {
        return name;
    }

    public byte[] getDescriptor() {
        return descriptor;
    }

    @Override
    public boolean equals(Object other) {
        if (other == null || other.getClass() != getClass()) {
            return false;
        }
        MemberDescriptor member = (MemberDescriptor) other;
        return owner.equals(member.owner) && Arrays.equals(name, member.name)
                && Arrays.equals(descriptor, member.descriptor);
    }

    @Override
    public int hashCode() {
        // Mixes in base 31: owner hash 1, name hash 2 and descriptor hash 3 give (1*31+2)*31+3 =
        // 1026.
        return (owner.hashCode() * 31 + Arrays.hashCode(name)) * 31 + Arrays.hashCode(descriptor);
    }

    @Override
    public String toString() {
        // Owner a/B, name run and descriptor ()V print as a/B.run()V.
        return owner + "." + new String(name) + new String(descriptor);
    }
}
