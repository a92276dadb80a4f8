/*
 * Turns a Code into a Definition whose body is the byte stream laid out in the class comment,
 * together with the literal table and the references that tie literals to classes, fields and
 * methods. compile runs the transformations, maps each label to an instruction index, writes the
 * header and the handlers, then hands each non-label instruction to writeInstruction. Constants go
 * through writeConstant, and every class or member operand goes through writeLiteral, which
 * reserves a literal in the writer and adds a reference for it. Abstract methods skip all of this
 * and get a definition with no body.
 */
package com.bravetor.soar.loader.codegen;

import com.bravetor.soar.loader.BaseLoader;
import com.bravetor.soar.loader.code.Code;
import com.bravetor.soar.loader.code.Transformation;
import com.bravetor.soar.loader.graph.Member;
import com.bravetor.soar.loader.support.LoaderSupport;
import com.bravetor.soar.model.Definition;
import com.bravetor.soar.model.MethodReference;
import com.bravetor.soar.model.Reference;
import com.bravetor.soar.model.SimpleRef;
import com.bravetor.soar.model.refs.Namespace;
import com.bravetor.soar.model.types.ClassRef;
import com.bravetor.soar.model.types.FieldRef;
import com.bravetor.soar.model.types.MethodRef;
import com.bravetor.soar.symbols.BinaryWriter;

import org.objectweb.asm.Type;
import org.objectweb.asm.tree.AbstractInsnNode;
import org.objectweb.asm.tree.FieldInsnNode;
import org.objectweb.asm.tree.IincInsnNode;
import org.objectweb.asm.tree.IntInsnNode;
import org.objectweb.asm.tree.JumpInsnNode;
import org.objectweb.asm.tree.LabelNode;
import org.objectweb.asm.tree.LdcInsnNode;
import org.objectweb.asm.tree.LookupSwitchInsnNode;
import org.objectweb.asm.tree.MethodInsnNode;
import org.objectweb.asm.tree.MultiANewArrayInsnNode;
import org.objectweb.asm.tree.TableSwitchInsnNode;
import org.objectweb.asm.tree.TryCatchBlockNode;
import org.objectweb.asm.tree.TypeInsnNode;
import org.objectweb.asm.tree.VarInsnNode;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Compiles code into a definition. The body starts with the argument size, the local and stack
 * limits and the frame sizes (0 when not refined); then the exception handlers (their count, then
 * for each its start, end and handler instruction indexes and its class, -1 for any); then each
 * instruction: its opcode byte and
 * its operands, jumps as instruction indexes, classes and members as literals that the
 * references name, constants inline.
 */
public class DefinitionCompiler {
    private final BaseLoader loader;
    /**
     * Gathers a reference for each literal that writeLiteral reserves, in the order they are
     * written.
     */
    private final List<Reference> references = new ArrayList<>();
    /**
     * Created afresh by each compile call, so the write helpers only work while compile runs.
     */
    private BinaryWriter writer;

    public DefinitionCompiler(BaseLoader loader, LoaderSupport loaderSupport) {
        this.loader = loader;
    }

    public static int toInt(boolean value) {
        return value ? 1 : 0;
    }

    public Definition compile(Code code, Transformation[] transformations) {
        Member member = code.member;
        // An abstract method has no code to write, so its definition carries a null body and the
        // ABSTRACT kind.
        if (member.isMethod() && (member.access & org.objectweb.asm.Opcodes.ACC_ABSTRACT) != 0) {
            return new Definition(member.signature, member.id, null, loader.getLoadGraph().isExported(member.getMethodRef()),
                    Definition.Kind.ABSTRACT);
        }
        // Transformations run before labels are indexed, so jump and handler indexes count only
        // the instructions that are left. Their changed results are ignored.
        for (Transformation transformation : transformations) {
            transformation.apply(code.instructions);
        }
        // Each label maps to the index of the next real instruction. For L0, ICONST_0, L1,
        // IRETURN, L2 this gives L0 0, L1 1 and L2 2, the index just past the end, which a
        // handler's end label may use.
        Map<LabelNode, Integer> indexes = new HashMap<>();
        int index = 0;
        for (AbstractInsnNode instruction : code.instructions) {
            if (instruction instanceof LabelNode) {
                indexes.put((LabelNode) instruction, index);
            } else {
                index++;
            }
        }
        writer = new BinaryWriter(64, loader.isBigEndian());
        // Refined limits from CodeRefiner take precedence; otherwise the member's own limits are
        // used, with the argument locals counted.
        int[] limits = code.limits != null ? code.limits : code.getLimits(true);
        Encoder.write(writer, code.argumentSize);
        Encoder.write(writer, limits[0]);
        Encoder.write(writer, limits[1]);
        // Unrefined code writes both frame sizes as 0, so the header always holds five numbers.
        Encoder.write(writer, code.frameSizes == null ? 0 : code.frameSizes[0]);
        Encoder.write(writer, code.frameSizes == null ? 0 : code.frameSizes[1]);
        // A static field has no handlers, so its handler count is 0.
        List<TryCatchBlockNode> handlers = member.isMethod() ? member.method.tryCatchBlocks : new ArrayList<>();
        Encoder.write(writer, handlers.size());
        for (TryCatchBlockNode handler : handlers) {
            Encoder.write(writer, indexes.get(handler.start));
            Encoder.write(writer, indexes.get(handler.end));
            Encoder.write(writer, indexes.get(handler.handler));
            // A handler with no type catches every throwable and is written as -1 instead of a
            // class literal.
            if (handler.type == null) {
                Encoder.write(writer, -1);
            } else {
                writeClass(handler.type);
            }
        }
        // Labels are not written, because the indexes for jumps, switches and handlers already
        // carry their positions.
        for (AbstractInsnNode instruction : code.instructions) {
            if (!(instruction instanceof LabelNode)) {
                writeInstruction(instruction, indexes);
            }
        }
        Definition.Body body = new Definition.Body(writer.output.toByteArray(), writer.getLiterals(),
                references.toArray(new Reference[references.size()]));
        boolean exported = member.isMethod() && loader.getLoadGraph().isExported(member.getMethodRef());
        return new Definition(member.signature, member.id, body, exported, Definition.Kind.COMPILED);
    }

    private void writeInstruction(AbstractInsnNode instruction, Map<LabelNode, Integer> indexes) {
        // Every instruction starts with its opcode byte; an instruction with no operands, such as
        // IRETURN, is that byte alone.
        writer.writeByte(instruction.getOpcode());
        if (instruction instanceof IntInsnNode) {
            Encoder.write(writer, ((IntInsnNode) instruction).operand);
        } else if (instruction instanceof VarInsnNode) {
            Encoder.write(writer, ((VarInsnNode) instruction).var);
        } else if (instruction instanceof IincInsnNode) {
            Encoder.write(writer, ((IincInsnNode) instruction).var);
            Encoder.write(writer, ((IincInsnNode) instruction).incr);
        } else if (instruction instanceof JumpInsnNode) {
            // A jump target is an instruction index, not a byte offset.
            Encoder.write(writer, indexes.get(((JumpInsnNode) instruction).label));
        } else if (instruction instanceof LdcInsnNode) {
            writeConstant(((LdcInsnNode) instruction).cst);
        } else if (instruction instanceof TypeInsnNode) {
            writeClass(((TypeInsnNode) instruction).desc);
        } else if (instruction instanceof FieldInsnNode) {
            FieldInsnNode field = (FieldInsnNode) instruction;
            // The field's literal holds the resolved member id, while the reference names the
            // field by owner, name and descriptor, with access flags 0.
            FieldRef ref = new FieldRef(classRef(field.owner), intern(field.name), intern(field.desc), 0);
            references.add(new SimpleRef(ref, writeLiteral(field.owner, field.name, field.desc)));
        } else if (instruction instanceof MethodInsnNode) {
            MethodInsnNode call = (MethodInsnNode) instruction;
            MethodRef ref = new MethodRef(classRef(call.owner), intern(call.name), intern(call.desc), Namespace.DEFAULT);
            // A call's literal is reserved the same way as a field's, but its reference is a
            // MethodReference in the default namespace.
            references.add(new MethodReference(writeLiteral(call.owner, call.name, call.desc), ref, null));
        } else if (instruction instanceof TableSwitchInsnNode) {
            TableSwitchInsnNode table = (TableSwitchInsnNode) instruction;
            // No case count is written: the reader gets it as max - min + 1, so min 3 and max 5
            // are followed by the default target and three case targets.
            Encoder.write(writer, table.min);
            Encoder.write(writer, table.max);
            writeTargets(table.dflt, table.labels, indexes);
        } else if (instruction instanceof LookupSwitchInsnNode) {
            LookupSwitchInsnNode lookup = (LookupSwitchInsnNode) instruction;
            // The key count comes first, then the keys, then the default target and one target for
            // each key, in key order.
            Encoder.write(writer, lookup.keys.size());
            for (int key : lookup.keys) {
                Encoder.write(writer, key);
            }
            writeTargets(lookup.dflt, lookup.labels, indexes);
        } else if (instruction instanceof MultiANewArrayInsnNode) {
            writeClass(((MultiANewArrayInsnNode) instruction).desc);
            Encoder.write(writer, ((MultiANewArrayInsnNode) instruction).dims);
        }
    }

    private void writeTargets(LabelNode fallback, List<LabelNode> labels, Map<LabelNode, Integer> indexes) {
        Encoder.write(writer, indexes.get(fallback));
        for (LabelNode label : labels) {
            Encoder.write(writer, indexes.get(label));
        }
    }

    /** Writes a constant: a tag (1 int, 2 float, 3 long, 4 double, 5 string, 6 class) then its value. */
    private void writeConstant(Object value) {
        if (value instanceof Integer) {
            writer.writeByte(1);
            Encoder.write(writer, (Integer) value);
        } else if (value instanceof Float) {
            // A float is written as its raw bits in one word rather than in the compact number
            // form, so every bit pattern, NaN payloads included, is kept.
            writer.writeByte(2);
            writer.writeWord(Float.floatToRawIntBits((Float) value));
        } else if (value instanceof Long) {
            writer.writeByte(3);
            Encoder.write(writer, (Long) value);
        } else if (value instanceof Double) {
            writer.writeByte(4);
            // The target's FloatSupport gives the bits, which go out as two words: the high word
            // first on a big-endian target, the low word first otherwise. Bits 0x3FF0000000000000
            // give 0x3FF00000 then 0 on big-endian, and 0 then 0x3FF00000 on little-endian.
            long bits = loader.getFloatSupport().toBits((Double) value);
            writer.writeWord((int) (loader.isBigEndian() ? bits >>> 32 : bits));
            writer.writeWord((int) (loader.isBigEndian() ? bits : bits >>> 32));
        } else if (value instanceof String) {
            // The length is a count of UTF-8 bytes rather than characters, so "é" is written with
            // length 2.
            byte[] bytes = ((String) value).getBytes(StandardCharsets.UTF_8);
            writer.writeByte(5);
            Encoder.write(writer, bytes.length);
            writer.output.write(bytes, 0, bytes.length);
        } else {
            // Any other constant is cast to a Type and written as a class literal after tag 6.
            writer.writeByte(6);
            writeClass(((Type) value).getInternalName());
        }
    }

    private void writeClass(String internalName) {
        references.add(new SimpleRef(classRef(internalName), writeLiteral(internalName, null, null)));
    }

    /** Reserves a literal for the named class or member, holding its id when the graph has it. */
    private int writeLiteral(String owner, String name, String descriptor) {
        // The literal's value is set to the member id, or to -1 when there is none, and only the
        // literal's number goes into the byte stream; callers pair that number with a reference.
        int literal = writer.allocateLiteral();
        // A null name marks a class literal, so no member is looked up and the literal holds -1.
        Member member = name == null ? null : loader.getLoadGraph().findMember(classRef(owner), intern(name), intern(descriptor));
        writer.setLiteral(member == null ? -1 : member.id, literal);
        Encoder.write(writer, literal);
        return literal;
    }

    /**
     * Names pass through the loader's interning because LoadGraph.findMember compares name and
     * descriptor arrays by identity.
     */
    private byte[] intern(String text) {
        return loader.internName(text);
    }

    private ClassRef classRef(String internalName) {
        return loader.getLoadGraph().classRef(internalName);
    }
}
