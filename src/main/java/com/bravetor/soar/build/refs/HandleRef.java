/*
 * Pairs an owner name with a member name and compares both by content rather than by array
 * identity, so handles built from separate but equal arrays are equal.
 */
package com.bravetor.soar.build.refs;

import java.util.Arrays;

/**
 * Handle of a member: its owner's internal name and its own name.
 */
public class HandleRef {
    private final byte[] ownerName;
    private final byte[] memberName;

    public HandleRef(byte[] ownerName, byte[] memberName) {
        this.ownerName = ownerName;
        this.memberName = memberName;
    }

    public byte[] getOwnerName() {
        return ownerName;
    }

    public byte[] getMemberName() {
        return memberName;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof HandleRef && Arrays.equals(ownerName, ((HandleRef) other).ownerName)
                && Arrays.equals(memberName, ((HandleRef) other).memberName);
    }

    @Override
    public int hashCode() {
        // Mixes the two content hashes, owner times 31 plus member, so it agrees with equals.
        return Arrays.hashCode(ownerName) * 31 + Arrays.hashCode(memberName);
    }
}
