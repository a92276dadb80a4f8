package com.bravetor.soar.model;

/**
 * Something that a definition or a class uses, for the linker to resolve.
 */
public interface Reference {
}
