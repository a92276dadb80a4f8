package ist.microjvm.structs;

/**
 * Word of target memory at its base address.
 */
public class Slot {
	private final int address;

	public Slot(int address) {
		this.address = address;
	}

	public int base() {
		return address;
	}
}
