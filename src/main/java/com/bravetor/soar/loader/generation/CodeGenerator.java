package com.bravetor.soar.loader.generation;

/**
 * Writes code in the VM's form.
 */
public interface CodeGenerator {

    /** Writes the code of a static member: no receiver. */
    void generateStatic();

    /** Writes the code of an instance method: the receiver comes first. */
    void generateVirtual();
}
