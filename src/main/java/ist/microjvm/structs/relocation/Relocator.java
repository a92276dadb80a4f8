package ist.microjvm.structs.relocation;

import SOAR2R.target.memory.Memory;

import ist.microjvm.structs.OffsetArray;
import ist.microjvm.structs.Slot;

/**
 * Relocates a structure by adding a value to the word at its base.
 */
public class Relocator {

	public static void apply(OffsetArray array, int value) {
		add(array.base(), value);
	}

	public static void apply(Slot slot, int value) {
		add(slot.base(), value);
	}

	private static void add(int address, int value) {
		Memory.get().writeInt(address, Memory.get().readInt(address) + value);
	}
}
