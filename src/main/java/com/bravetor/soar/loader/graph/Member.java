package com.bravetor.soar.loader.graph;

import com.bravetor.soar.model.refs.Namespace;
import com.bravetor.soar.model.types.ClassRef;
import com.bravetor.soar.model.types.MemberDescriptor;
import com.bravetor.soar.model.types.MethodRef;

import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;
import org.objectweb.asm.tree.MethodNode;

/**
 * A field or a method of a loaded class.
 */
public class Member {
    /** Type token of a reference. Primitive tokens: 4 boolean, 5 char, 6 float, 7 double, 8 byte, 9 short, 10 int, 11 long, 12 void. */
    public static final int REFERENCE = 1;

    /** The signature: a MethodRef for a method, a FieldRef for a field. */
    public final MemberDescriptor signature;
    public final int id;
    public final int access;
    /** The frame slots of the arguments, the receiver first for an instance method. */
    public final TypeSlot[] slots;
    /** The slot of the result: a method's return type, a field's type. */
    public final TypeSlot returnSlot;
    public final ClassRef[] thrownTypes;
    /** The code of a method, null for a field. */
    public final MethodNode method;
    /** The constant value of a field, or null. */
    public final Object value;
    int vtableIndex = -1;

    public Member(MemberDescriptor signature, int id, int access, ClassRef[] thrownTypes, MethodNode method,
            Object value) {
        this.signature = signature;
        this.id = id;
        this.access = access;
        this.thrownTypes = thrownTypes;
        this.method = method;
        this.value = value;
        String descriptor = new String(signature.getDescriptor());
        if (method == null) {
            slots = new TypeSlot[0];
            returnSlot = new TypeSlot(0, Type.getType(descriptor));
        } else {
            Type[] arguments = Type.getArgumentTypes(descriptor);
            int first = isStatic() ? 0 : 1;
            slots = new TypeSlot[first + arguments.length];
            int position = 0;
            if (first == 1) {
                slots[0] = new TypeSlot(position++, Type.getObjectType("java/lang/Object"));
            }
            for (int i = 0; i < arguments.length; i++) {
                slots[first + i] = new TypeSlot(position, arguments[i]);
                position += arguments[i].getSize();
            }
            returnSlot = new TypeSlot(0, Type.getReturnType(descriptor));
        }
    }

    public boolean isMethod() {
        return method != null;
    }

    public boolean isInstanceField() {
        return method == null && !isStatic();
    }

    public boolean isStatic() {
        return (access & Opcodes.ACC_STATIC) != 0;
    }

    public boolean isNative() {
        return (access & Opcodes.ACC_NATIVE) != 0;
    }

    public int getAccessFlags() {
        return access;
    }

    /** Returns the index of this method in the virtual table of its class, -1 when it has none. */
    public int getVtableIndex() {
        return vtableIndex;
    }

    /** Returns the signature as a method reference; a field gets one of the same owner, name and descriptor. */
    public MethodRef getMethodRef() {
        if (signature instanceof MethodRef) {
            return (MethodRef) signature;
        }
        return new MethodRef(signature.getOwner(), signature.getName(), signature.getDescriptor(), Namespace.DEFAULT);
    }

    @Override
    public String toString() {
        return signature.toString();
    }

    /**
     * A value slot of a frame: its position and its type token.
     */
    public static class TypeSlot {
        public final int position;
        public final int token;

        public TypeSlot(int position, Type type) {
            this.position = position;
            this.token = tokenOf(type);
        }

        public boolean isReference() {
            return token == REFERENCE;
        }
    }

    /** Returns the type token of a type. */
    public static int tokenOf(Type type) {
        switch (type.getSort()) {
        case Type.BOOLEAN:
            return 4;
        case Type.CHAR:
            return 5;
        case Type.FLOAT:
            return 6;
        case Type.DOUBLE:
            return 7;
        case Type.BYTE:
            return 8;
        case Type.SHORT:
            return 9;
        case Type.INT:
            return 10;
        case Type.LONG:
            return 11;
        case Type.VOID:
            return 12;
        default:
            return REFERENCE;
        }
    }
}
