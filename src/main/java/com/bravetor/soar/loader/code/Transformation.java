package com.bravetor.soar.loader.code;

import org.objectweb.asm.Opcodes;
import org.objectweb.asm.tree.AbstractInsnNode;
import org.objectweb.asm.tree.LabelNode;

import java.util.Iterator;
import java.util.List;

/**
 * A rewriting of code that keeps what it does.
 */
public enum Transformation {
    /** Removes the instructions that do nothing. */
    REMOVE_NOPS {
        @Override
        public boolean apply(List<AbstractInsnNode> instructions) {
            return instructions.removeIf(instruction -> instruction.getOpcode() == Opcodes.NOP);
        }
    },
    /** Removes the instructions that follow an unconditional transfer up to the next label. */
    REMOVE_DEAD_CODE {
        @Override
        public boolean apply(List<AbstractInsnNode> instructions) {
            boolean changed = false;
            boolean dead = false;
            for (Iterator<AbstractInsnNode> iterator = instructions.iterator(); iterator.hasNext();) {
                AbstractInsnNode instruction = iterator.next();
                if (instruction instanceof LabelNode) {
                    dead = false;
                } else if (dead) {
                    iterator.remove();
                    changed = true;
                } else {
                    int opcode = instruction.getOpcode();
                    dead = opcode == Opcodes.GOTO || opcode == Opcodes.ATHROW || opcode == Opcodes.TABLESWITCH
                            || opcode == Opcodes.LOOKUPSWITCH || opcode >= Opcodes.IRETURN && opcode <= Opcodes.RETURN;
                }
            }
            return changed;
        }
    };

    /** The transformations applied when the code is not optimized. */
    public static final Transformation[] DEFAULTS = {};

    /** Applies this transformation; tells whether the code changed. */
    public abstract boolean apply(List<AbstractInsnNode> instructions);
}
