package com.is2t.tools.model.types;

/**
 * Stand-in for the tools' type descriptor, an outside library that cannot be had.
 */
public class TypeDescriptor {
}
