package com.bravetor.soar.model;

import com.bravetor.soar.model.types.MethodRef;

/**
 * A method that a body uses, at a literal of that body, and the class of its body when it has one.
 */
public class MethodReference implements Reference {
    public final int literal;
    public final MethodRef method;
    public final String bodyClassName;

    public MethodReference(int literal, MethodRef method, String bodyClassName) {
        this.literal = literal;
        this.method = method;
        this.bodyClassName = bodyClassName;
    }
}
