package com.bravetor.soar.symbols;

import com.bravetor.soar.model.types.MethodRef;

/**
 * Method signatures as text: owner, a dot, the name and the descriptor, as in
 * "java/lang/Thread.runWrapper()V".
 */
public class Signatures {

    public static String of(MethodRef method) {
        return new TextBuilder().append(method.getOwner().getInternalName()).append('.').append(method.getName())
                .append(method.getDescriptor()).toString();
    }
}
