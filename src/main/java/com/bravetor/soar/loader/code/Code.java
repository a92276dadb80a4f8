package com.bravetor.soar.loader.code;

import com.bravetor.soar.loader.BaseLoader;
import com.bravetor.soar.loader.graph.Member;

import org.objectweb.asm.tree.AbstractInsnNode;

import java.util.ArrayList;
import java.util.List;

/**
 * The code of a static field (its value) or of a method, in the VM's instruction form.
 */
public class Code {
    public final BaseLoader loader;
    public final Member member;
    /** The instructions that the generator wrote, labels included. */
    public final List<AbstractInsnNode> instructions = new ArrayList<>();
    /** The size in words of the arguments, the receiver included. */
    public int argumentSize;
    /** The frame sizes and the reduced limits chosen by the refiner, or null. */
    public int[] frameSizes;
    public int[] limits;

    public Code(BaseLoader loader, Member member) {
        this.loader = loader;
        this.member = member;
    }

    public boolean isStatic() {
        return member.isStatic();
    }

    /** Returns the local and the stack limits; without the arguments, the locals they take are left out. */
    public int[] getLimits(boolean withArguments) {
        if (member.method == null) {
            return new int[] { 0, 1 };
        }
        int locals = member.method.maxLocals - (withArguments ? 0 : argumentSize);
        return new int[] { locals, member.method.maxStack };
    }
}
