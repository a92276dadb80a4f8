package ist.microjvm.structs;

import SOAR2R.target.memory.Memory;

/**
 * Table of words in target memory, starting at its base address.
 */
public class OffsetArray {
	private final int address;

	public OffsetArray(int address) {
		this.address = address;
	}

	public int base() {
		return address;
	}

	/** Returns the word at base + offset. */
	public int intAt(int offset) {
		return Memory.get().readInt(address + offset);
	}
}
