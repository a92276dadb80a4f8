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
        /** Compiled code, or a static field's value. */
        COMPILED
    }

    /** Code compiled for the target. */
    public interface CompiledCode {
    }

    /** The bytes of a definition, the values of its literals and what it references. */
    public static class Body implements CompiledCode {
        public final byte[] code;
        public final int[] literals;
        public final Reference[] references;

        public Body(byte[] code, int[] literals, Reference[] references) {
            this.code = code;
            this.literals = literals;
            this.references = references;
        }
    }

    public final MemberDescriptor signature;
    public final int id;
    /** The body, null for a member without body. */
    public final Body body;
    public final boolean exported;
    public final Kind kind;

    /** A member without body. */
    public Definition(MemberDescriptor signature, int id) {
        this(signature, id, null, false, Kind.NATIVE);
    }

    public Definition(MemberDescriptor signature, int id, Body body, boolean exported, Kind kind) {
        this.signature = signature;
        this.id = id;
        this.body = body;
        this.exported = exported;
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

    @Override
    public String toString() {
        return kind + " " + signature + (body == null ? "" : ", " + body.code.length + " bytes");
    }
}
