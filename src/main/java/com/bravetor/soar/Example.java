package com.bravetor.soar;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import SOAR2R.target.memory.Memory;
import com.bravetor.platform.DefaultPlatform;
import com.bravetor.soar.build.BuildEnvironment;
import com.bravetor.soar.build.emit.CodeBuilder;
import com.bravetor.buffer.ByteArrayPool;
import com.bravetor.soar.symbols.SymbolTable;
import com.bravetor.soar.symbols.TextBuilder;
import com.is2t.util.DefaultBufferFactory;
import com.is2t.elf.sections.Section;

import ist.microjvm.VmFactory;
import ist.microjvm.WellKnownNames;
import ist.microjvm.image.ImageLayout;
import ist.microjvm.image.OffsetTable;

import java.nio.charset.StandardCharsets;
import java.util.Set;

/**
 * Does the caller's part of each job once and prints what came out.
 */
public class Example {

	public static void main(String[] args) throws Exception {
		// The VM factory and its name tables
		VmFactory factory = new VmFactory();
		int names = WellKnownNames.getReferenceClassNames().length + WellKnownNames.getMethodSignatures().length
				+ WellKnownNames.getFieldNames().length;
		System.out.println("VM version code: " + factory.getVersionCode() + ", well-known names: " + names);

		// The image layout mapping an image in target memory: a 32-byte heap, tables at 0x150 (one entry)
		// and 0x160 (none), one block record at 0x170
		ByteBuffer image = ByteBuffer.allocate(0x190).order(ByteOrder.LITTLE_ENDIAN);
		image.putInt(OffsetTable.OFFSET_0, 32).putInt(OffsetTable.OFFSET_204, 0x150).putInt(OffsetTable.OFFSET_208, 0x160)
				.putInt(OffsetTable.OFFSET_16, 0x170).putInt(OffsetTable.OFFSET_20, 0x188).putInt(OffsetTable.OFFSET_56, 8)
				.putInt(0x158, 1).putInt(0x15C, 0x40);
		int base = Memory.get().place(image.array()).base();
		ImageLayout layout = new ImageLayout(OffsetTable.OFFSET_324 + 4, 1, 64, 64, 64, 64);
		System.out.printf("image at 0x%x: table entry 0x%x, records 0x%x-0x%x, heapOffset56 0x%x, classes 0x%x-0x%x%n", base,
				Memory.get().readInt(base + 0x15C), layout.offset16(), layout.offset20(), layout.heapOffset56(),
				layout.classDataStart(), layout.classDataEnd());
		layout.dispose();

		// The symbol table encodes and interns its names
		SymbolTable table = new SymbolTable(new ByteArrayPool(1024), new DefaultBufferFactory());
		System.out.println("symbol table: " + TextBuilder.decode(table.forNameSig) + ", lookup error pending: "
				+ (table.getPendingError() != null));

		// The code builder emits an ELF object
		CodeBuilder builder = new CodeBuilder(new BuildEnvironment(StandardCharsets.UTF_8,
				new DefaultPlatform(StandardCharsets.UTF_8), null, false, false, new BuildEnvironment.Configuration(""),
				Set.of())) {};
		builder.beginBlock(CodeBuilder.TEXT_SECTION_NAME, 4, builder.getTextSymbol());
		builder.writeInt(42);
		builder.writePointer(builder.getNullSymbol());
		builder.endBlock(null);
		for (Section section : builder.build().sections) {
			System.out.println("section " + TextBuilder.decode(section.name) + ", type " + section.type + ", size "
					+ section.getSize());
		}
	}
}
