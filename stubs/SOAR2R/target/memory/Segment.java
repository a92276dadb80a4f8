package SOAR2R.target.memory;

/**
 * Stand-in for the SOAR2R memory segment, an outside library that cannot be had: a stretch of
 * target memory starting at its base address.
 */
public class Segment {
	private final int base;

	Segment(int base) {
		this.base = base;
	}

	public int base() {
		return base;
	}
}
