package ist.microjvm.types;

/**
 * Set of the types known to the MicroJVM, created by the VmFactory.
 */
public class TypeSet {
}
