package ist.microjvm.memory;

/**
 * Area of target memory at an address.
 */
public class Area {
	private final int address;

	public Area(int address) {
		this.address = address;
	}
}
