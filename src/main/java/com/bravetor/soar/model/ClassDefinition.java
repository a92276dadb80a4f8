/*
 * Holds one loaded class's final shape: its identity and flags, its member definitions split into
 * instance fields, static fields and methods, the static and native members its code references,
 * and its known subclasses and implementations. Every field except staticValues is set once by the
 * constructor; staticValues starts empty and is filled afterwards by pre-execution.
 */
package com.bravetor.soar.model;

import com.bravetor.soar.model.types.ClassRef;
import com.bravetor.soar.model.types.MemberDescriptor;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Definition of a class or an interface as the loader produced it.
 */
public class ClassDefinition {

    public enum Kind {
        CLASS, INTERFACE
    }

    public final Technology technology;
    public final Kind kind;
    public final ClassRef ref;
    public final ClassRef superRef;
    /**
     * These are the raw access flags; isAbstract and isFinal are passed in separately and are not
     * derived from them here.
     */
    public final int flags;
    public final String sourceName;
    /**
     * DebugDumper prints instanceFields, staticFields and methods in that order.
     */
    public final Definition[] instanceFields;
    public final Definition[] staticFields;
    public final Definition[] methods;
    public final SimpleRef[] staticRefs;
    public final FlaggedRef[] nativeRefs;
    public final ClassRef[] subclasses;
    public final ClassRef[] implementations;
    public final boolean isAbstract;
    public final boolean isFinal;
    /** The static field values that pre-execution stored; empty when its initializer runs at start-up. */
    public final Map<MemberDescriptor, Object> staticValues = new LinkedHashMap<>();

    public ClassDefinition(Technology technology, Kind kind, ClassRef ref, ClassRef superRef, int flags,
            String sourceName, Definition[] instanceFields, Definition[] staticFields, Definition[] methods,
            SimpleRef[] staticRefs, FlaggedRef[] nativeRefs, ClassRef[] subclasses, ClassRef[] implementations,
            boolean isAbstract, boolean isFinal) {
        this.technology = technology;
        this.kind = kind;
        this.ref = ref;
        this.superRef = superRef;
        this.flags = flags;
        this.sourceName = sourceName;
        this.instanceFields = instanceFields;
        this.staticFields = staticFields;
        this.methods = methods;
        this.staticRefs = staticRefs;
        this.nativeRefs = nativeRefs;
        this.subclasses = subclasses;
        this.implementations = implementations;
        this.isAbstract = isAbstract;
        this.isFinal = isFinal;
    }

    public ClassRef getRef() {
        return ref;
    }
}
