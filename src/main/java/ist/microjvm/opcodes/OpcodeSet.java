package ist.microjvm.opcodes;

/**
 * Set of the opcodes known to the MicroJVM, created by the VmFactory.
 */
public interface OpcodeSet {
}
