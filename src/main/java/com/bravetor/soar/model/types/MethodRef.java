package com.bravetor.soar.model.types;

import com.bravetor.soar.model.refs.Namespace;
import com.bravetor.soar.symbols.SymbolTable;

/**
 * Reference to a method.
 */
public class MethodRef extends MemberDescriptor {

    public MethodRef(ClassRef owner, byte[] name, byte[] descriptor, Namespace namespace) {
        super(owner, name, descriptor);
    }

    /** Tells whether this method is a constructor, its name compared by reference. */
    public boolean isInitializer(SymbolTable symbols) {
        return getName() == symbols.constructorName;
    }
}
