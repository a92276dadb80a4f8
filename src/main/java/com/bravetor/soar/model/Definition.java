package com.bravetor.soar.model;

import com.bravetor.soar.model.types.MemberDescriptor;
import com.bravetor.soar.model.types.MethodRef;

/**
 * Definition of a class member as the loader produced it.
 */
public class Definition {

    /** How a member is defined. */
    public enum Kind {
        /** No body of its own: native, or an instance field. */
        NATIVE,
        /** No body: an abstract method. */
        ABSTRACT,
        /** A header that hands the calls to the interpreter. */
        INTERPRETED,
        /** Compiled code. */
        COMPILED
    }

    public final MemberDescriptor signature;
    public final int id;
    public final Kind kind;

    /** A member without body. */
    public Definition(MemberDescriptor signature, int id) {
        this(signature, id, Kind.NATIVE);
    }

    public Definition(MemberDescriptor signature, int id, Kind kind) {
        this.signature = signature;
        this.id = id;
        this.kind = kind;
    }

    public boolean isNative() {
        return kind == Kind.NATIVE;
    }

    public boolean isAbstract() {
        return kind == Kind.ABSTRACT;
    }

    /** Returns the signature of this definition, which must be a method. */
    public MethodRef getMethod() {
        return (MethodRef) signature;
    }
}
