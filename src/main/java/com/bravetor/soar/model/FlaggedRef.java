package com.bravetor.soar.model;

/**
 * A referenced member with a flag: set for a member that is both native and static.
 */
public class FlaggedRef extends SimpleRef {
    public final boolean flag;

    public FlaggedRef(Object signature, int id, boolean flag) {
        super(signature, id);
        this.flag = flag;
    }
}
