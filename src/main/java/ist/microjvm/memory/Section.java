package ist.microjvm.memory;

/**
 * Section of target memory at an address.
 */
public class Section {
	private final int address;

	public Section(int address) {
		this.address = address;
	}
}
