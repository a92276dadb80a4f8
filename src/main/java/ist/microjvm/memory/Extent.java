package ist.microjvm.memory;

/**
 * Extent of target memory.
 */
public class Extent {
}
