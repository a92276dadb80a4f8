/*
 * Fills a Code's instruction list from its member. A static field with no method gets one
 * instruction that pushes its constant value, or the zero value of its type when it has none. A
 * method gets its argument size counted, then its instructions with frame and line number nodes
 * dropped.
 */
package com.bravetor.soar.loader.codegen;

import com.bravetor.soar.loader.BaseLoader;
import com.bravetor.soar.loader.code.Code;
import com.bravetor.soar.loader.generation.CodeGenerator;
import com.bravetor.soar.loader.graph.Member;

import org.objectweb.asm.Opcodes;
import org.objectweb.asm.tree.AbstractInsnNode;
import org.objectweb.asm.tree.FrameNode;
import org.objectweb.asm.tree.InsnNode;
import org.objectweb.asm.tree.LdcInsnNode;
import org.objectweb.asm.tree.LineNumberNode;

/**
 * Writes the code of a member in the VM's form: a method's instructions without the frames and
 * line numbers; a static field's value as the one instruction that pushes it.
 */
public class BytecodeEmitter implements CodeGenerator {
    private final Code code;

    public BytecodeEmitter(Code code, BaseLoader loader) {
        this.code = code;
    }

    @Override
    public void generateStatic() {
        Member member = code.member;
        if (member.method == null) {
            code.instructions.add(member.value != null ? new LdcInsnNode(member.value) : new InsnNode(defaultValue(member)));
        } else {
            generate(0);
        }
    }

    @Override
    public void generateVirtual() {
        generate(1);
    }

    private void generate(int receiverSize) {
        // The receiver, when there is one, counts as one word. Each slot from index receiverSize
        // on adds two words for tokens 7 and 11, the tokens defaultValue pairs with the double and
        // long zeros, and one word for any other token.
        code.argumentSize = receiverSize;
        for (int i = receiverSize; i < code.member.slots.length; i++) {
            code.argumentSize += code.member.slots[i].token == 7 || code.member.slots[i].token == 11 ? 2 : 1;
        }
        for (AbstractInsnNode instruction : code.member.method.instructions) {
            if (!(instruction instanceof FrameNode) && !(instruction instanceof LineNumberNode)) {
                code.instructions.add(instruction);
            }
        }
    }

    /**
     * Picks the zero-pushing opcode for a field with no constant value; any token not matched
     * below falls back to the int zero.
     */
    private static int defaultValue(Member field) {
        switch (field.returnSlot.token) {
        case Member.REFERENCE:
            return Opcodes.ACONST_NULL;
        case 6:
            return Opcodes.FCONST_0;
        case 7:
            return Opcodes.DCONST_0;
        case 11:
            return Opcodes.LCONST_0;
        default:
            return Opcodes.ICONST_0;
        }
    }
}
