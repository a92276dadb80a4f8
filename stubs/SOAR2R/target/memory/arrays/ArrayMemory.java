package SOAR2R.target.memory.arrays;

import java.nio.ByteBuffer;
import java.util.IdentityHashMap;
import java.util.Map;

/**
 * Stand-in for the SOAR2R array memory, an outside library that cannot be had: gives each Java
 * byte array its own place in target memory, 8-byte aligned from 0x10000 up, kept until freed.
 */
public final class ArrayMemory {
	private static final Map<byte[], ArrayMemory> placed = new IdentityHashMap<>();
	private static int next = 0x10000;

	private final byte[] array;
	private final int address;

	private ArrayMemory(byte[] array, int address) {
		this.array = array;
		this.address = address;
	}

	/** Returns the array's place, giving it one on the first call. */
	public static ArrayMemory of(byte[] array) {
		return placed.computeIfAbsent(array, key -> {
			ArrayMemory place = new ArrayMemory(key, next);
			next += (key.length + 8) & ~7;
			return place;
		});
	}

	public static void free(byte[] array) {
		placed.remove(array);
	}

	public int address() {
		return address;
	}

	/** Returns a buffer over the placed array that covers the address, positioned at it. */
	public static ByteBuffer at(int address) {
		for (ArrayMemory place : placed.values()) {
			if (address >= place.address && address < place.address + place.array.length) {
				return ByteBuffer.wrap(place.array).position(address - place.address);
			}
		}
		throw new IllegalArgumentException("No array at address 0x" + Integer.toHexString(address));
	}
}
