package ist.microjvm.opcodes;

/**
 * Opcode set created by default by the VmFactory.
 */
public class DefaultOpcodeSet implements OpcodeSet {
}
