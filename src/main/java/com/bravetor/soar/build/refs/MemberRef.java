/*
 * Wraps a handle and delegates equality and hashing to it, so two member references match when
 * their handles' bytes match.
 */
package com.bravetor.soar.build.refs;

/**
 * Reference to a member through its handle.
 */
public class MemberRef {
    public final HandleRef handle;

    public MemberRef(HandleRef handle) {
        this.handle = handle;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof MemberRef && handle.equals(((MemberRef) other).handle);
    }

    @Override
    public int hashCode() {
        return handle.hashCode();
    }
}
