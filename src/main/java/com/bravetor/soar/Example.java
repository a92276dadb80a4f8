package com.bravetor.soar;

import com.bravetor.platform.DefaultPlatform;
import com.bravetor.soar.build.BuildEnvironment;
import com.bravetor.soar.build.emit.CodeBuilder;
import com.bravetor.soar.symbols.TextBuilder;
import com.is2t.elf.sections.Section;

import ist.microjvm.VmFactory;
import ist.microjvm.WellKnownNames;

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
