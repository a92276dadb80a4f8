package com.bravetor.soar.loader.generation;

import com.bravetor.soar.loader.graph.Member;

import org.objectweb.asm.Opcodes;

/**
 * Reads the flags of a method.
 */
public class MethodFlags {

    public static boolean isSynchronized(Member member) {
        return (member.access & Opcodes.ACC_SYNCHRONIZED) != 0;
    }
}
