package SOAR2R.target.memory;

/**
 * Stand-in for the SOAR2R target structure, an outside library that cannot be had: a structure of
 * the given byte size laid over the start of a segment, by default the memory's current one.
 */
public class Structure extends Segment {

	public Structure(int size) {
		this(Memory.get().segment, size);
	}

	public Structure(char size) {
		this(Memory.get().segment, size);
	}

	public Structure(Segment segment, int size) {
		super(segment.base());
	}

	public Structure(Segment segment, char size) {
		super(segment.base());
	}

	/** Returns the int at base + offset. */
	public int intAt(int offset) {
		return Memory.get().readInt(base() + offset);
	}
}
