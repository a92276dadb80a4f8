/*
 * Converts an offset table into absolute addresses for a loaded image, and holds the byte arrays
 * that back the class, method, string, constant and heap regions. The constructor builds the
 * OffsetTable, sizes the heap array from the table's OFFSET_0 entry, registers the layout and runs
 * init, which rewrites two offset arrays and a run of fixed-size entries in place through Memory.
 * Most accessors add offsets.base() to a stored table value. The heapOffset ones add the heap
 * array's address instead, and the data-range ones use each array's address and length.
 */
package ist.microjvm.image;

import SOAR2R.target.memory.Memory;
import SOAR2R.target.memory.Reference;
import SOAR2R.target.memory.arrays.ArrayMemory;

import com.is2t.tools.common.Component;
import com.is2t.tools.model.types.TypeDescriptor;

/**
 * Image layout whose addresses are read from an offset table
 * or computed from its backing byte arrays.
 * 
 */
public class ImageLayout extends Layout {
	/**
	 * Static, so every constructor call replaces it for all instances, and accessors on an older
	 * layout then read the newest table.
	 */
	public static OffsetTable offsets;
	/**
	 * Static like offsets and set from the constructor's count argument, so the last constructed
	 * layout wins.
	 */
	public static int pageSize;

	/**
	 * Public and non-final, so other code may swap these arrays; the range accessors call
	 * ArrayMemory.of on the current array each time rather than caching an address.
	 */
	public byte classData[];
	public byte fieldData[];
	public byte methodData[];
	public byte stringData[];
	public byte constantData[];
	public byte heapData[];


	/**
	 * The first argument goes to the OffsetTable constructor as its size. Fields are set before
	 * registration and init because relocation reads addresses through the accessors.
	 */
	public ImageLayout(int alignment, int count, int classes, int methods, int strings, int constants){
		// Must be assigned before heapData is sized, since the heap length is read from this
		// table.
		offsets = new OffsetTable(alignment);
		pageSize = count;
		classData = new byte[classes];
		methodData = new byte[methods];
		// The heap length is the value stored at table position 0, so heapOffset values are
		// positions inside this array.
		heapData = new byte[offsets.intAt(OffsetTable.OFFSET_0)];
		stringData = new byte[strings];
		constantData = new byte[constants];

		// Registration happens before init, so if relocation throws, the layout stays registered.
		Layouts.register(this);

		init();
	}


	/**
	 * Both steps add to or overwrite image memory in place, and relocateTables adds base to each
	 * entry on every call, so init should run once per image.
	 */
	public void init() {
		relocateTables();
		relocateBlocks();
	}
	
	
	// change offsets in tables from relative to absolut
	public void relocateTables() {
		int base, i, nbEntries;
		int offset;
	
		// first table: entry count at offset 8, entries from offset 12
		ist.microjvm.structs.OffsetArray table = offset204();
		// Captured once and added to the entries of both tables.
		base = offsets.base();
	
		// Relocator.apply runs on the table with the offset236 address before the entry count is
		// read.
		ist.microjvm.structs.relocation.Relocator.apply(table, offset236());
		nbEntries = table.intAt(8);
		// The pre-decrement runs the body exactly nbEntries times, and a zero or negative count
		// runs it none. With a count of 3 and a table base of 0x1000, entries at 0x100C, 0x1010
		// and 0x1014 each gain base.
		for (i = table.base() + 12; --nbEntries >=0; i += 4) {
			offset = Memory.get().readInt(i);
			Memory.get().writeInt(i, offset + base);
		}
	
		// second table, same format
		table = offset208();
		// The same relocation target, offset236, is used for the second table.
		ist.microjvm.structs.relocation.Relocator.apply(table, offset236());
		nbEntries = table.intAt(8);
		for (i = table.base() + 12; --nbEntries >=0; i += 4) {
			offset = Memory.get().readInt(i);
			Memory.get().writeInt(i, offset + base);
		}
	}


	// store the block address into each entry between offset16 and offset20
	// and relocate the slot that follows it
	public void relocateBlocks() {

		// ptr walks absolute addresses through Memory, not indices into the byte arrays.
		int addr, ptr, end, block;
		
		addr = offset24();
		block = offset104();
		// The slot at the offset24 address is relocated with the constant 0 from zeroValue6 before
		// any entry is written.
		ist.microjvm.structs.relocation.Relocator.apply(new ist.microjvm.structs.Slot(addr), zeroValue6());
		// With the extra ptr += 4 in the body, each entry takes 24 bytes: the addr word at its
		// start and the relocated slot right after it. For offset16 = 0x2000 and offset20 =
		// 0x2030, entries start at 0x2000 and 0x2018, and ptr then reaches 0x2030 and stops. An
		// entry whose start lies before offset20 is processed even if it runs past it.
		for (ptr=offset16(), end=offset20(); ptr<end;ptr+=20) {
			Memory.get().writeInt(ptr,addr);
			ptr+=4;
			ist.microjvm.structs.relocation.Relocator.apply(new ist.microjvm.structs.Slot(ptr), block);
		}

	}



	/**
	 * Each array is freed only if non-null and then cleared, so a second call does nothing and an
	 * array that was never allocated, such as fieldData, which the constructor does not set, is
	 * skipped. Afterwards classDataLength and classDataSize throw NullPointerException on .length.
	 */
	@Override
	public void dispose() {
		if(classData != null){
			ArrayMemory.free(classData);
			classData = null;
		}
		if(fieldData != null){
			ArrayMemory.free(fieldData);
			fieldData = null;
		}
		if(methodData != null){
			ArrayMemory.free(methodData);
			methodData = null;
		}
		if(heapData != null){
			ArrayMemory.free(heapData);
			heapData = null;
		}
		if(constantData != null){
			ArrayMemory.free(constantData);
			constantData = null;
		}
		if(stringData != null){
			ArrayMemory.free(stringData);
			stringData = null;
		}
	}


	/**
	 * The table stores positions relative to its own base: with base 0x1000 and a stored value of
	 * 0x40, the result is 0x1040.
	 */
	@Override
	public int offset4() {
		return offsets.base()+offsets.intAt(OffsetTable.OFFSET_4);
	}


	@Override
	public int offset8() {
		return offsets.base()+offsets.intAt(OffsetTable.OFFSET_8);
	}


	@Override
	public int offset12() {
		return offsets.base()+offsets.intAt(OffsetTable.OFFSET_12);
	}


	/**
	 * A constant independent of the table, like every zeroValue and nullValue accessor here.
	 */
	@Override
	public int zeroValue1() {
		return 0;
	}


	@Override
	public int offset16() {
		return offsets.base()+offsets.intAt(OffsetTable.OFFSET_16);
	}


	@Override
	public int offset20() {
		return offsets.base()+offsets.intAt(OffsetTable.OFFSET_20);
	}


	@Override
	public int offset24() {
		return offsets.base()+offsets.intAt(OffsetTable.OFFSET_24);
	}


	@Override
	public int offset28() {
		return offsets.base()+offsets.intAt(OffsetTable.OFFSET_28);
	}


	@Override
	public int offset32() {
		return offsets.base()+offsets.intAt(OffsetTable.OFFSET_32);
	}


	@Override
	public int offset36() {
		return offsets.base()+offsets.intAt(OffsetTable.OFFSET_36);
	}


	@Override
	public int offset40() {
		return offsets.base()+offsets.intAt(OffsetTable.OFFSET_40);
	}


	@Override
	public int offset44() {
		return offsets.base()+offsets.intAt(OffsetTable.OFFSET_44);
	}


	@Override
	public int offset48() {
		return offsets.base()+offsets.intAt(OffsetTable.OFFSET_48);
	}


	/**
	 * Unlike its neighbours, this returns the stored value as is, with no base added.
	 */
	@Override
	public int offset52() {
		return offsets.intAt(OffsetTable.OFFSET_52);
	}


	/**
	 * Heap-relative: with the heap array at 0x8000 and a stored value of 0x10, the result is
	 * 0x8010.
	 */
	@Override
	public int heapOffset56() {
		return ArrayMemory.of(heapData).address() + offsets.intAt(OffsetTable.OFFSET_56);
	}


	@Override
	public int heapOffset60() {
		return ArrayMemory.of(heapData).address() + offsets.intAt(OffsetTable.OFFSET_60);
	}


	@Override
	public int heapOffset64() {
		return ArrayMemory.of(heapData).address() + offsets.intAt(OffsetTable.OFFSET_64);
	}


	@Override
	public int heapOffset68() {
		return ArrayMemory.of(heapData).address() + offsets.intAt(OffsetTable.OFFSET_68);
	}


	@Override
	public int heapOffset72() {
		return ArrayMemory.of(heapData).address() + offsets.intAt(OffsetTable.OFFSET_72);
	}


	@Override
	public int heapOffset76() {
		return ArrayMemory.of(heapData).address() + offsets.intAt(OffsetTable.OFFSET_76);
	}


	@Override
	public int heapOffset80() {
		return ArrayMemory.of(heapData).address() + offsets.intAt(OffsetTable.OFFSET_80);
	}


	@Override
	public int heapOffset84() {
		return ArrayMemory.of(heapData).address() + offsets.intAt(OffsetTable.OFFSET_84);
	}


	@Override
	public int heapOffset88() {
		return ArrayMemory.of(heapData).address() + offsets.intAt(OffsetTable.OFFSET_88);
	}


	@Override
	public int heapOffset92() {
		return ArrayMemory.of(heapData).address() + offsets.intAt(OffsetTable.OFFSET_92);
	}


	@Override
	public int offset96() {
		return offsets.base()+offsets.intAt(OffsetTable.OFFSET_96);
	}


	/**
	 * Wraps the absolute address in a new Area on each call.
	 */
	@Override
	public ist.microjvm.memory.Area offset100() {
		return new ist.microjvm.memory.Area(offsets.base()+offsets.intAt(OffsetTable.OFFSET_100));
	}


	@Override
	public int offset104() {
		return offsets.base()+offsets.intAt(OffsetTable.OFFSET_104);
	}


	@Override
	public int offset108() {
		return offsets.base()+offsets.intAt(OffsetTable.OFFSET_108);
	}


	@Override
	public int offset112() {
		return offsets.base()+offsets.intAt(OffsetTable.OFFSET_112);
	}


	@Override
	public int offset116() {
		return offsets.base()+offsets.intAt(OffsetTable.OFFSET_116);
	}


	@Override
	public int heapOffset120() {
		return ArrayMemory.of(heapData).address() + offsets.intAt(OffsetTable.OFFSET_120);
	}


	@Override
	public int heapOffset124() {
		return ArrayMemory.of(heapData).address() + offsets.intAt(OffsetTable.OFFSET_124);
	}


	/**
	 * Wraps the heap-relative address in a new Block on each call.
	 */
	@Override
	public ist.microjvm.structs.Block heapOffset128() {
		return new ist.microjvm.structs.Block(ArrayMemory.of(heapData).address() + offsets.intAt(OffsetTable.OFFSET_128));
	}


	@Override
	public int offset132() {
		return offsets.base()+offsets.intAt(OffsetTable.OFFSET_132);
	}


	@Override
	public int offset136() {
		return offsets.base()+offsets.intAt(OffsetTable.OFFSET_136);
	}


	/**
	 * Throws on every call, so callers must not reach it with this layout.
	 */
	@Override
	public ist.microjvm.memory.Section notDefined1() {
		throw new RuntimeException("XXX never defined");
	}


	@Override
	public int notDefined2() {
		throw new RuntimeException("XXX never defined");
	}


	@Override
	public int offset140() {
		return offsets.base()+offsets.intAt(OffsetTable.OFFSET_140);
	}


	@Override
	public int offset144() {
		return offsets.base()+offsets.intAt(OffsetTable.OFFSET_144);
	}


	@Override
	public int offset148() {
		return offsets.base()+offsets.intAt(OffsetTable.OFFSET_148);
	}


	@Override
	public int offset152() {
		return offsets.base()+offsets.intAt(OffsetTable.OFFSET_152);
	}


	@Override
	public int offset156() {
		return offsets.base()+offsets.intAt(OffsetTable.OFFSET_156);
	}


	@Override
	public ist.microjvm.memory.Section nullValue1() {
		return null;
	}


	/**
	 * Returns a new Section on each call, built from the base-relative address.
	 */
	@Override
	public ist.microjvm.memory.Section offset160() {
		return new ist.microjvm.memory.Section(offsets.base()+offsets.intAt(OffsetTable.OFFSET_160));
	}


	@Override
	public int offset164() {
		return offsets.base()+offsets.intAt(OffsetTable.OFFSET_164);
	}


	@Override
	public int offset168() {
		return offsets.base()+offsets.intAt(OffsetTable.OFFSET_168);
	}


	@Override
	public int offset172() {
		return offsets.base()+offsets.intAt(OffsetTable.OFFSET_172);
	}


	@Override
	public int zeroValue2() {
		return 0;
	}


	@Override
	public int offset176() {
		return offsets.base()+offsets.intAt(OffsetTable.OFFSET_176);
	}


	@Override
	public int offset180() {
		return offsets.base()+offsets.intAt(OffsetTable.OFFSET_180);
	}


	@Override
	public int offset184() {
		return offsets.base()+offsets.intAt(OffsetTable.OFFSET_184);
	}


	@Override
	public int offset188() {
		return offsets.base()+offsets.intAt(OffsetTable.OFFSET_188);
	}


	@Override
	public int offset192() {
		return offsets.base()+offsets.intAt(OffsetTable.OFFSET_192);
	}


	@Override
	public int offset196() {
		return offsets.base()+offsets.intAt(OffsetTable.OFFSET_196);
	}


	@Override
	public int offset200() {
		return offsets.base()+offsets.intAt(OffsetTable.OFFSET_200);
	}


	/**
	 * Each call makes a new OffsetArray, so relocateTables works on its own wrapper.
	 */
	@Override
	public ist.microjvm.structs.OffsetArray offset204() {
		return new ist.microjvm.structs.OffsetArray(offsets.base()+offsets.intAt(OffsetTable.OFFSET_204));
	}


	@Override
	public ist.microjvm.structs.OffsetArray offset208() {
		return new ist.microjvm.structs.OffsetArray(offsets.base()+offsets.intAt(OffsetTable.OFFSET_208));
	}


	@Override
	public int offset212() {
		return offsets.base()+offsets.intAt(OffsetTable.OFFSET_212);
	}


	@Override
	public int offset216() {
		return offsets.base()+offsets.intAt(OffsetTable.OFFSET_216);
	}


	@Override
	public ist.microjvm.structs.Record nullValue2() {
		return null;
	}


	@Override
	public ist.microjvm.structs.Record nullValue3() {
		return null;
	}


	@Override
	public ist.microjvm.structs.Record nullValue4() {
		return null;
	}


	@Override
	public int zeroValue3() {
		return 0;
	}


	@Override
	public int zeroValue4() {
		return 0;
	}


	@Override
	public int zeroValue5() {
		return 0;
	}


	@Override
	public int zeroValue6() {
		return 0;
	}


	@Override
	public ist.microjvm.memory.Extent nullValue5() {
		return null;
	}


	@Override
	public int zeroValue7() {
		return 0;
	}


	@Override
	public int zeroValue8() {
		return 0;
	}


	@Override
	public int zeroValue9() {
		return 0;
	}


	@Override
	public int offset232() {
		return offsets.base()+offsets.intAt(OffsetTable.OFFSET_232);
	}


	/**
	 * This address is the relocation argument passed for both tables in relocateTables.
	 */
	@Override
	public int offset236() {
		return offsets.base()+offsets.intAt(OffsetTable.OFFSET_236);
	}


	@Override
	public int offset240() {
		return offsets.base()+offsets.intAt(OffsetTable.OFFSET_240);
	}


	@Override
	public int offset244() {
		return offsets.base()+offsets.intAt(OffsetTable.OFFSET_244);
	}


	@Override
	public Reference nullValue6() {
		return null;
	}


	@Override
	public Reference nullValue7() {
		return null;
	}


	@Override
	public int offset260() {
		return offsets.base()+offsets.intAt(OffsetTable.OFFSET_260);
	}


	@Override
	public int offset252() {
		return offsets.base()+offsets.intAt(OffsetTable.OFFSET_252);
	}


	@Override
	public int offset256() {
		return offsets.base()+offsets.intAt(OffsetTable.OFFSET_256);
	}


	@Override
	public int offset264() {
		return offsets.base()+offsets.intAt(OffsetTable.OFFSET_264);
	}


	@Override
	public int offset268() {
		return offsets.base()+offsets.intAt(OffsetTable.OFFSET_268);
	}


	@Override
	public int offset272() {
		return offsets.base()+offsets.intAt(OffsetTable.OFFSET_272);
	}


	@Override
	public int offset276() {
		return offsets.base()+offsets.intAt(OffsetTable.OFFSET_276);
	}


	@Override
	public int offset280() {
		return offsets.base()+offsets.intAt(OffsetTable.OFFSET_280);
	}


	@Override
	public int offset284() {
		return offsets.base()+offsets.intAt(OffsetTable.OFFSET_284);
	}


	@Override
	public int offset288() {
		return offsets.base()+offsets.intAt(OffsetTable.OFFSET_288);
	}


	@Override
	public int offset292() {
		return offsets.base()+offsets.intAt(OffsetTable.OFFSET_292);
	}


	@Override
	public int offset296() {
		return offsets.base()+offsets.intAt(OffsetTable.OFFSET_296);
	}


	@Override
	public int offset300() {
		return offsets.base()+offsets.intAt(OffsetTable.OFFSET_300);
	}


	/**
	 * A stored 0 marks the entry as absent and yields 0 rather than base; a stored 0x20 with base
	 * 0x1000 gives 0x1020.
	 */
	@Override
	public int optionalOffset304() {
		return offsets.intAt(OffsetTable.OFFSET_304) == 0 ? 0 : offsets.base()+offsets.intAt(OffsetTable.OFFSET_304);
	}


	@Override
	public int offset308() {
		return offsets.base()+offsets.intAt(OffsetTable.OFFSET_308);
	}


	@Override
	public int offset312() {
		return offsets.base()+offsets.intAt(OffsetTable.OFFSET_312);
	}


	@Override
	public ist.microjvm.memory.Section notDefined3() {
		throw new RuntimeException("XXX never defined");
	}


	@Override
	public int notDefined4() {
		throw new RuntimeException("XXX never defined");
	}


	@Override
	public ist.microjvm.memory.Section notDefined5() {
		throw new RuntimeException("XXX never defined");
	}


	@Override
	public int notDefined6() {
		throw new RuntimeException("XXX never defined");
	}


	@Override
	public ist.microjvm.memory.Section notDefined7() {
		throw new RuntimeException("XXX never defined");
	}


	@Override
	public ist.microjvm.structs.Block notDefined8() {
		throw new RuntimeException("XXX never defined");
	}


	@Override
	public ist.microjvm.memory.Section notDefined9() {
		throw new RuntimeException("XXX never defined");
	}


	@Override
	public ist.microjvm.memory.Area nullValue8() {
		return null;
	}


	@Override
	public ist.microjvm.memory.Area nullValue9() {
		return null;
	}


	@Override
	public ist.microjvm.memory.Area nullValue10() {
		return null;
	}


	@Override
	public ist.microjvm.memory.Area nullValue11() {
		return null;
	}


	/**
	 * classDataStart and classDataOffset return the same address.
	 */
	@Override
	public int classDataStart() {
		return ArrayMemory.of(classData).address();
	}


	/**
	 * The end is exclusive: an array at 0x3000 with length 0x200 gives 0x3200, which matches
	 * classDataLimit.
	 */
	@Override
	public int classDataEnd() {
		return ArrayMemory.of(classData).address() + classData.length; 
	}

	@Override
	public int classDataLength() { 
		return classData.length; 
	}


	@Override
	public int classDataOffset() {
		return ArrayMemory.of(classData).address();
	}


	@Override
	public int classDataLimit() {
		return ArrayMemory.of(classData).address() + classData.length; 
	}


	@Override
	public int fieldDataStart() {
		return ArrayMemory.of(fieldData).address();
	}


	@Override
	public int fieldDataEnd() {
		return ArrayMemory.of(fieldData).address() + fieldData.length; 
	}


	@Override
	public int methodDataStart() {
		return ArrayMemory.of(methodData).address();
	}


	@Override
	public int methodDataEnd() {
		return ArrayMemory.of(methodData).address() + methodData.length; 
	}


	@Override
	public int stringDataStart() {
		return ArrayMemory.of(stringData).address();
	}


	@Override
	public int stringDataEnd() {
		return ArrayMemory.of(stringData).address() + stringData.length; 
	}


	@Override
	public int constantDataEnd() {
		return ArrayMemory.of(constantData).address() + constantData.length; 
	}


	@Override
	public int constantDataStart() {
		return ArrayMemory.of(constantData).address();
	}


	@Override
	public int offset316() {
		return offsets.base()+offsets.intAt(OffsetTable.OFFSET_316);
	}


	@Override
	public int offset320() {
		return offsets.base()+offsets.intAt(OffsetTable.OFFSET_320);
	}


	/**
	 * Same value as classDataLength.
	 */
	@Override
	public int classDataSize() {
		return classData.length;
	}


	/**
	 * Zero stays 0, and any other value counts 4-byte words: 5 gives base + 20. Values of 2^29 or
	 * more overflow in the shift and wrap.
	 */
	@Override
	public int scaledOffset(int value) {
		return value == 0 ? value : offsets.base()+(value << 2);
	}


	/**
	 * Zero passes through as 0, and any other value is taken as a byte offset from base.
	 */
	@Override
	public int adjustedOffset(int value) {
		return value == 0 ? value : offsets.base()+value;
	}

	// values up to 12 are returned unchanged
	@Override
	public int smallOrOffset(int value) {
		// Negative values also pass through, since they are at most 12; 13 gives base + 13.
		return value <= 12 ? value : offsets.base() + value;
	}


	/**
	 * No zero check, so 0 yields the heap array's start address.
	 */
	@Override
	public int heapOffset(int value) {
		return ArrayMemory.of(heapData).address() + value;
	}


	/**
	 * Constant result with no dependence on the table or the arrays.
	 */
	@Override
	public int zeroValue10() {
		return 0;
	}


	@Override
	public ist.microjvm.model.Element nullValue12() {
		return null;
	}


	@Override
	public ist.microjvm.memory.Section nullValue13() {
		return null;
	}


	@Override
	public ist.microjvm.memory.Section nullValue14() {
		return null;
	}


	@Override
	public ist.microjvm.memory.Section nullSection() {
		return null;
	}


	@Override
	public ist.microjvm.model.Element nullValue15() {
		return null;
	}


	@Override
	public ist.microjvm.structs.Block nullValue16() {
		return null;
	}


	@Override
	public Reference nullValue17() {
		return null;
	}


	@Override
	public Reference nullValue18() {
		return null;
	}


	@Override
	public int zeroValue11() {
		return 0;
	}


	@Override
	public int zeroValue12() {
		return 0;
	}


	@Override
	public int zeroValue13() {
		return 0;
	}


	@Override
	public int zeroValue14() {
		return 0;
	}


	@Override
	public TypeDescriptor nullValue19() {
		return null;
	}


	@Override
	public int zeroValue15() {
		return 0;
	}


	@Override
	public int zeroValue16() {
		return 0;
	}


	@Override
	public Component nullValue20() {
		return null;
	}


	@Override
	public int zeroValue17() {
		return 0;
	}


	/**
	 * Returns 0 whatever the table holds.
	 */
	@Override
	public int zeroValue18() {
		return 0;
	}


}
