package ist.microjvm.structs;

/**
 * Block of target memory at an address.
 */
public class Block {
	private final int address;

	public Block(int address) {
		this.address = address;
	}
}
