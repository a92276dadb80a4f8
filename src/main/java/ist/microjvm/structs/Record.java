package ist.microjvm.structs;

/**
 * Record of an image in target memory.
 */
public class Record {
}
