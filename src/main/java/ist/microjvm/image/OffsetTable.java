/*
 * Names the byte positions of entries in the table that ImageLayout reads, and builds that table
 * through the Structure constructors. Each constant is a multiple of 4 from 0x00 through 0x144,
 * and its name gives the same position in decimal. ImageLayout adds a stored entry either to the
 * table's base or to the heap array's address, and OFFSET_0 gives the heap array's length.
 */
package ist.microjvm.image;

import SOAR2R.target.memory.Segment;
import SOAR2R.target.memory.Structure;

/**
 * Definition of an offset table allowing patching of an 
 * image data layout
 * 
 */
public class OffsetTable extends Structure {

	/**
	 * Read by ImageLayout as the heap array length, not as an address.
	 */
	public static final int OFFSET_0 			= 0x00;
	public static final int OFFSET_4 			= 0x04;
	public static final int OFFSET_8 			= 0x08;
	public static final int OFFSET_12 			= 0x0C;
	public static final int OFFSET_16 			= 0x10;
	public static final int OFFSET_20 			= 0x14;
	public static final int OFFSET_24 			= 0x18;
	public static final int OFFSET_28 			= 0x1C;
	public static final int OFFSET_32 			= 0x20;
	public static final int OFFSET_36 			= 0x24;
	public static final int OFFSET_40 			= 0x28;
	public static final int OFFSET_44 			= 0x2C;
	public static final int OFFSET_48 			= 0x30;
	public static final int OFFSET_52 			= 0x34;
	public static final int OFFSET_56 			= 0x38;
	public static final int OFFSET_60 			= 0x3C;
	public static final int OFFSET_64 			= 0x40;
	public static final int OFFSET_68 			= 0x44;
	public static final int OFFSET_72 			= 0x48;
	public static final int OFFSET_76 			= 0x4C;
	public static final int OFFSET_80 			= 0x50;
	public static final int OFFSET_84 			= 0x54;
	public static final int OFFSET_88			= 0x58;
	public static final int OFFSET_92 			= 0x5C;
	public static final int OFFSET_96 			= 0x60;
	public static final int OFFSET_100 			= 0x64;
	public static final int OFFSET_104 			= 0x68;
	public static final int OFFSET_108 			= 0x6C;
	public static final int OFFSET_112 			= 0x70;
	public static final int OFFSET_116 			= 0x74;
	public static final int OFFSET_120 			= 0x78;
	public static final int OFFSET_124 			= 0x7C;
	public static final int OFFSET_128 			= 0x80;
	public static final int OFFSET_132	 		= 0x84;
	public static final int OFFSET_136 			= 0x88;
	public static final int OFFSET_140 			= 0x8C;
	public static final int OFFSET_144 			= 0x90;
	public static final int OFFSET_148 			= 0x94;
	public static final int OFFSET_152 			= 0x98;
	public static final int OFFSET_156 			= 0x9C;
	public static final int OFFSET_160 			= 0xA0;
	public static final int OFFSET_164 			= 0xA4;
	public static final int OFFSET_168 			= 0xA8;
	public static final int OFFSET_172 			= 0xAC;
	public static final int OFFSET_176			= 0xB0;
	public static final int OFFSET_180 			= 0xB4;
	public static final int OFFSET_184 			= 0xB8;
	public static final int OFFSET_188 			= 0xBC;
	public static final int OFFSET_192 			= 0xC0;
	public static final int OFFSET_196 			= 0xC4;
	public static final int OFFSET_200			= 0xC8;
	public static final int OFFSET_204 			= 0xCC;
	public static final int OFFSET_208 			= 0xD0;
	public static final int OFFSET_212 			= 0xD4;
	public static final int OFFSET_216 			= 0xD8;
	public static final int OFFSET_220 			= 0xDC;
	public static final int OFFSET_224 			= 0xE0;
	public static final int OFFSET_228 			= 0xE4;
	public static final int OFFSET_232 			= 0xE8;
	public static final int OFFSET_236 			= 0xEC;
	public static final int OFFSET_240 			= 0xF0;
	public static final int OFFSET_244 			= 0xF4;
	public static final int OFFSET_248 			= 0xF8;
	public static final int OFFSET_252 			= 0xFC;
	public static final int OFFSET_256 			= 0x100;
	public static final int OFFSET_260 			= 0x104;
	public static final int OFFSET_264 			= 0x108;
	public static final int OFFSET_268 			= 0x10C;
	public static final int OFFSET_272 			= 0x110;
	public static final int OFFSET_276 			= 0x114;
	public static final int OFFSET_280 			= 0x118;
	public static final int OFFSET_284 			= 0x11C;
	public static final int OFFSET_288 			= 0x120;
	public static final int OFFSET_292 			= 0x124;
	public static final int OFFSET_296 			= 0x128;
	public static final int OFFSET_300 			= 0x12C;
	public static final int OFFSET_304 			= 0x130;
	public static final int OFFSET_308 			= 0x134;
	public static final int OFFSET_312 			= 0x138;
	public static final int OFFSET_316 			= 0x13C;
	public static final int OFFSET_320 			= 0x140;
	public static final int OFFSET_324 			= 0x144;



	/**
	 * Java overload resolution picks this form only for a char argument. ImageLayout passes an
	 * int, so it reaches the int constructor.
	 */
	public OffsetTable(char size) {
		super(size);
	}

	public OffsetTable(int size) {
		super(size);
	}

	/**
	 * The Segment forms pass the segment through to Structure along with the size, in the same
	 * char and int pairs as the other two constructors.
	 */
	public OffsetTable(Segment base, char size) {
		super(base, size);
	}

	public OffsetTable(Segment base, int size) {
		super(base, size);
	}




}
