package com.bravetor.soar.loader.graph;

import com.bravetor.soar.model.Resource;
import com.bravetor.soar.model.types.ClassRef;

import org.objectweb.asm.Opcodes;

/**
 * A class or an interface read from the classpath.
 */
public class LoadedClass {
    public final ClassRef ref;
    /** The super class, null for the root class. */
    public final ClassRef superRef;
    public final ClassRef[] interfaces;
    public final int flags;
    public final String sourceName;
    public final Member[] members;
    /** The class file it was read from. */
    public final Resource origin;
    /** The static members that the code of this class uses. */
    public MemberRef[] staticRefs = new MemberRef[0];
    /** The native methods that the code of this class calls. */
    public MemberRef[] nativeRefs = new MemberRef[0];

    public LoadedClass(ClassRef ref, ClassRef superRef, ClassRef[] interfaces, int flags, String sourceName,
            Member[] members, Resource origin) {
        this.ref = ref;
        this.superRef = superRef;
        this.interfaces = interfaces;
        this.flags = flags;
        this.sourceName = sourceName;
        this.members = members;
        this.origin = origin;
    }

    public boolean isInterface() {
        return (flags & Opcodes.ACC_INTERFACE) != 0;
    }

    public boolean isClass() {
        return !isInterface();
    }

    public boolean isAbstract() {
        return (flags & Opcodes.ACC_ABSTRACT) != 0;
    }

    public boolean isFinal() {
        return (flags & Opcodes.ACC_FINAL) != 0;
    }
}
