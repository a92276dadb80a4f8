package SOAR2R.target.memory;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import SOAR2R.target.memory.arrays.ArrayMemory;

/**
 * Stand-in for the SOAR2R target memory, an outside library that cannot be had: one flat address
 * space made of the Java byte arrays placed in it by ArrayMemory, whose ints are little-endian.
 */
public final class Memory {
	private static final Memory memory = new Memory();

	/** The segment that new structures overlay: the image placed last. */
	Segment segment;

	public static Memory get() {
		return memory;
	}

	/** Places the image in memory and makes it the current segment. */
	public Segment place(byte[] image) {
		segment = new Segment(ArrayMemory.of(image).address());
		return segment;
	}

	public int readInt(int address) {
		return at(address).getInt();
	}

	public void writeInt(int address, int value) {
		at(address).putInt(value);
	}

	private static ByteBuffer at(int address) {
		return ArrayMemory.at(address).order(ByteOrder.LITTLE_ENDIAN);
	}
}
