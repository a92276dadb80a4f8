/*
 * run walks every member of each definition's loaded class, and execute replays a <clinit> body
 * over a small value stack, accepting only constant pushes, stores to the class's own static
 * fields, and a return with an empty stack. Any other instruction, or one the VM factory does not
 * support, makes execute return null, so none of that initializer's values are kept. Accepted
 * values are merged into the definition's staticValues map, keyed by field signature.
 */
package com.bravetor.soar.loader.tools;

import com.bravetor.soar.loader.BaseLoader;
import com.bravetor.soar.loader.code.Code;
import com.bravetor.soar.loader.codegen.DefinitionCache;
import com.bravetor.soar.loader.graph.LoadedClass;
import com.bravetor.soar.loader.graph.Member;
import com.bravetor.soar.model.ClassDefinition;
import com.bravetor.soar.model.types.MemberDescriptor;
import com.bravetor.soar.symbols.TextBuilder;

import ist.microjvm.VmFactory;

import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;
import org.objectweb.asm.tree.AbstractInsnNode;
import org.objectweb.asm.tree.FieldInsnNode;
import org.objectweb.asm.tree.IntInsnNode;
import org.objectweb.asm.tree.LabelNode;
import org.objectweb.asm.tree.LdcInsnNode;

import java.util.ArrayDeque;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Runs, at load time, the class initializers that only store constants into the static fields of
 * their class, and records the stored values with the class definitions. Any other initializer is
 * left for start-up.
 */
public class PreExecutor {
    /**
     * Values of the constant opcodes ACONST_NULL through DCONST_1, indexed by opcode minus
     * ACONST_NULL; for example, ICONST_3 is opcode 6, so it maps to index 5 and the value 3.
     */
    private static final Object[] CONSTANTS = { null, -1, 0, 1, 2, 3, 4, 5, 0L, 1L, 0f, 1f, 2f, 0d, 1d };

    private final BaseLoader loader;
    private final VmFactory vm;
    private final DefinitionCache cache;

    public PreExecutor(BaseLoader loader, VmFactory vm, DefinitionCache cache) {
        this.loader = loader;
        this.vm = vm;
        this.cache = cache;
    }

    public void run(ClassDefinition[] definitions) {
        for (ClassDefinition definition : definitions) {
            LoadedClass loaded = loader.getLoadGraph().getClass(definition.ref);
            for (Member member : loaded.members) {
                Code code = cache.getCode(member);
                if (code != null && TextBuilder.decode(member.signature.getName()).equals("<clinit>")) {
                    Map<MemberDescriptor, Object> values = execute(loaded, code);
                    if (values != null) {
                        definition.staticValues.putAll(values);
                    }
                }
            }
        }
    }

    /** Returns the values stored by a constant initializer, or null for any other initializer. */
    private Map<MemberDescriptor, Object> execute(LoadedClass loaded, Code code) {
        Map<MemberDescriptor, Object> values = new LinkedHashMap<>();
        // Entries are one-element arrays because ArrayDeque rejects null elements, and ACONST_NULL
        // must still be able to push null.
        ArrayDeque<Object[]> stack = new ArrayDeque<>();
        for (AbstractInsnNode instruction : code.instructions) {
            int opcode = instruction.getOpcode();
            // Labels have opcode -1 and only mark positions, so they are skipped before the
            // support check.
            if (instruction instanceof LabelNode) {
                continue;
            }
            if (!vm.isSupported(opcode)) {
                return null;
            }
            if (opcode >= Opcodes.ACONST_NULL && opcode <= Opcodes.DCONST_1) {
                stack.push(new Object[] { CONSTANTS[opcode - Opcodes.ACONST_NULL] });
            } else if (opcode == Opcodes.BIPUSH || opcode == Opcodes.SIPUSH) {
                stack.push(new Object[] { ((IntInsnNode) instruction).operand });
            } else if (instruction instanceof LdcInsnNode && !(((LdcInsnNode) instruction).cst instanceof Type)) {
                stack.push(new Object[] { ((LdcInsnNode) instruction).cst });
            } else if (opcode == Opcodes.PUTSTATIC && !stack.isEmpty()) {
                FieldInsnNode field = (FieldInsnNode) instruction;
                Member target = loader.getLoadGraph().findMember(loaded.ref, loader.internName(field.name),
                        loader.internName(field.desc));
                // The store must target the class being initialized and a field the graph knows; a
                // store to any other class rejects the whole initializer.
                if (!field.owner.equals(loaded.ref.toString()) || target == null) {
                    return null;
                }
                // A later store to the same field overwrites the value but keeps that field's
                // first position in the map.
                values.put(target.signature, stack.pop()[0]);
            } else if (opcode != Opcodes.RETURN || !stack.isEmpty()) {
                return null;
            }
        }
        return values;
    }
}
