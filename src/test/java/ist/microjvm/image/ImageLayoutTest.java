/*
 * Builds a 0x200-byte little-endian image whose header words sit at OffsetTable positions, places
 * it at a base address in the memory stub and builds an ImageLayout over it. Reading the words
 * back shows what the constructor relocated by that base, and what it left as it was. The second
 * test checks how each offset helper turns a raw offset into an address.
 */
package ist.microjvm.image;

import static org.junit.Assert.*;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.junit.Test;

import SOAR2R.target.memory.Memory;
import SOAR2R.target.memory.arrays.ArrayMemory;

public class ImageLayoutTest {
	private int base;

	/**
	 * Places an image: tables at 0x150 (2 entries) and 0x170 (1 entry), each followed by one
	 * uncounted entry; two 24-byte block records from 0x1A0 to 0x1D0.
	 */
	private ImageLayout layout() {
		ByteBuffer image = ByteBuffer.allocate(0x200).order(ByteOrder.LITTLE_ENDIAN);
		image.putInt(OffsetTable.OFFSET_0, 64).putInt(OffsetTable.OFFSET_204, 0x150).putInt(OffsetTable.OFFSET_208, 0x170)
				.putInt(OffsetTable.OFFSET_236, 0x1F0).putInt(OffsetTable.OFFSET_24, 0x190).putInt(OffsetTable.OFFSET_104, 0x1F8)
				.putInt(OffsetTable.OFFSET_16, 0x1A0).putInt(OffsetTable.OFFSET_20, 0x1D0).putInt(OffsetTable.OFFSET_52, 0x44)
				.putInt(OffsetTable.OFFSET_56, 8);
		image.putInt(0x150, 3).putInt(0x158, 2).putInt(0x15C, 0x20).putInt(0x160, 0x24).putInt(0x164, 0x28);
		image.putInt(0x170, 4).putInt(0x178, 1).putInt(0x17C, 0x30).putInt(0x180, 0x34);
		image.putInt(0x190, 7).putInt(0x1A4, 5).putInt(0x1BC, 6);
		// Every expected address adds this base, since the stub picks where the image goes.
		base = Memory.get().place(image.array()).base();
		// The image must be placed before this call, since the words read after it are already
		// relocated.
		return new ImageLayout(OffsetTable.OFFSET_324 + 4, 1, 16, 16, 16, 16);
	}

	private int word(int offset) {
		return Memory.get().readInt(base + offset);
	}

	@Test
	public void relocatesTheImageAndAnswersItsAddresses() {
		ImageLayout layout = layout();
		// The table's first word 3 becomes 3 + base + 0x1F0, the value written at OFFSET_236.
		assertEquals(3 + base + 0x1F0, word(0x150));
		// The count at 0x158 is 2, so only two entries get base added, and the uncounted third
		// keeps 0x28.
		assertArrayEquals(new int[] { base + 0x20, base + 0x24, 0x28 }, new int[] { word(0x15C), word(0x160), word(0x164) });
		assertEquals(4 + base + 0x1F0, word(0x170));
		assertArrayEquals(new int[] { base + 0x30, 0x34 }, new int[] { word(0x17C), word(0x180) });
		assertEquals(7, word(0x190));
		// Records are 24 bytes, at 0x1A0 and 0x1B8: the first word becomes base + 0x190
		// (OFFSET_24), and the second gets base + 0x1F8 (OFFSET_104) added.
		assertArrayEquals(new int[] { base + 0x190, 5 + base + 0x1F8, base + 0x190, 6 + base + 0x1F8 },
				new int[] { word(0x1A0), word(0x1A4), word(0x1B8), word(0x1BC) });
		// The 64 comes from the word at OFFSET_0.
		assertEquals(64, layout.heapData.length);
		assertEquals(base + 0x1A0, layout.offset16());
		assertEquals(0x44, layout.offset52());
		assertEquals(ArrayMemory.of(layout.heapData).address() + 8, layout.heapOffset56());
		assertEquals(layout.classDataStart() + 16, layout.classDataEnd());
		// fieldData is assigned here, before its bounds are read.
		layout.fieldData = new byte[8];
		assertEquals(layout.fieldDataStart() + 8, layout.fieldDataEnd());
	}

	@Test
	public void appliesTheOffsetRules() {
		ImageLayout layout = layout();
		// The word at OFFSET_304 is still 0 here, so the result is 0, not base.
		assertEquals(0, layout.optionalOffset304());
		Memory.get().writeInt(base + OffsetTable.OFFSET_304, 0x10);
		assertEquals(base + 0x10, layout.optionalOffset304());
		// Zero stays 0, while 5 is scaled by 4 to base + 20.
		assertEquals(0, layout.scaledOffset(0));
		assertEquals(base + 20, layout.scaledOffset(5));
		assertEquals(0, layout.adjustedOffset(0));
		assertEquals(base + 3, layout.adjustedOffset(3));
		// Here 12 and -1 come back as given, while 13 becomes base + 13.
		assertEquals(12, layout.smallOrOffset(12));
		assertEquals(-1, layout.smallOrOffset(-1));
		assertEquals(base + 13, layout.smallOrOffset(13));
		assertEquals(ArrayMemory.of(layout.heapData).address(), layout.heapOffset(0));
		assertThrows(RuntimeException.class, layout::notDefined1);
	}
}
