package com.bravetor.soar.loader.graph;

import com.bravetor.soar.model.types.MemberDescriptor;

/**
 * A reference from the code of a class to a member of the graph.
 */
public class MemberRef {
    public final Member target;
    public final int id;

    public MemberRef(Member target) {
        this.target = target;
        this.id = target.id;
    }

    public MemberDescriptor getSignature() {
        return target.signature;
    }

    public boolean isNative() {
        return target.isNative();
    }

    public boolean isStatic() {
        return target.isStatic();
    }
}
