package ist.microjvm.model;

/**
 * Element of the VM model.
 */
public class Element {
}
