/*
 * Runs each piece of the tool once and prints what it produces. The pieces are the VM factory's
 * well-known name tables, an image layout over a small buffer placed in target memory, a symbol
 * table built on an interning byte pool, a code builder that emits one text block as ELF sections,
 * and a loader run over a classpath that writeClasspath generates with ASM. The steps share no
 * state, except that the loader needs the classpath directory to be written first.
 */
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

import com.bravetor.soar.loader.Loader;
import com.bravetor.soar.model.ClassDefinition;
import com.bravetor.soar.model.LoadingResult;

import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Set;

/**
 * Does the caller's part of each job once and prints what came out.
 */
public class Example {

	public static void main(String[] args) throws Exception {
		// The VM factory and its name tables
		VmFactory factory = new VmFactory();
		// Sums the lengths of the three name tables into one count.
		int names = WellKnownNames.getReferenceClassNames().length + WellKnownNames.getMethodSignatures().length
				+ WellKnownNames.getFieldNames().length;
		System.out.println("VM version code: " + factory.getVersionCode() + ", well-known names: " + names);

		// The image layout mapping an image in target memory: a 32-byte heap, tables at 0x150 (one entry)
		// and 0x160 (none), one block record at 0x170
		ByteBuffer image = ByteBuffer.allocate(0x190).order(ByteOrder.LITTLE_ENDIAN);
		// The order is set to little-endian before any write, so each int is stored least
		// significant byte first. The puts use absolute indices, which never move the buffer's
		// position. The last two puts fill words inside the table area between 0x150 and 0x160.
		image.putInt(OffsetTable.OFFSET_0, 32).putInt(OffsetTable.OFFSET_204, 0x150).putInt(OffsetTable.OFFSET_208, 0x160)
				.putInt(OffsetTable.OFFSET_16, 0x170).putInt(OffsetTable.OFFSET_20, 0x188).putInt(OffsetTable.OFFSET_56, 8)
				.putInt(0x158, 1).putInt(0x15C, 0x40);
		// Places the buffer's backing array in target memory; base is the address it lands at, and
		// the readInt below adds 0x15C to it to read back the 0x40 written there.
		int base = Memory.get().place(image.array()).base();
		ImageLayout layout = new ImageLayout(OffsetTable.OFFSET_324 + 4, 1, 64, 64, 64, 64);
		System.out.printf("image at 0x%x: table entry 0x%x, records 0x%x-0x%x, heapOffset56 0x%x, classes 0x%x-0x%x%n", base,
				Memory.get().readInt(base + 0x15C), layout.offset16(), layout.offset20(), layout.heapOffset56(),
				layout.classDataStart(), layout.classDataEnd());
		// Called only after the printf, because every layout value printed above is read through
		// the layout's getters.
		layout.dispose();

		// The symbol table encodes and interns its names
		SymbolTable table = new SymbolTable(new ByteArrayPool(1024), new DefaultBufferFactory());
		// The forNameSig bytes are decoded back to a string for printing; the second value is true
		// only when the table holds a pending lookup error.
		System.out.println("symbol table: " + TextBuilder.decode(table.forNameSig) + ", lookup error pending: "
				+ (table.getPendingError() != null));

		// The code builder emits an ELF object
		CodeBuilder builder = new CodeBuilder(new BuildEnvironment(StandardCharsets.UTF_8,
				new DefaultPlatform(StandardCharsets.UTF_8), null, false, false, new BuildEnvironment.Configuration(""),
				Set.of())) {};
		// Starts a block in the text section tied to the builder's text symbol; the writes that
		// follow go into it until endBlock.
		builder.beginBlock(CodeBuilder.TEXT_SECTION_NAME, 4, builder.getTextSymbol());
		builder.writeInt(42);
		// Writes a reference to the null symbol, not a literal value.
		builder.writePointer(builder.getNullSymbol());
		builder.endBlock(null);
		// The section names are byte arrays, so each is decoded before printing.
		for (Section section : builder.build().sections) {
			System.out.println("section " + TextBuilder.decode(section.name) + ", type " + section.type + ", size "
					+ section.getSize());
		}

		// The loader turning a classpath into linked class definitions
		SoarOptions options = new SoarOptions();
		// A fresh temporary directory is the single classpath entry.
		options.classpath = new String[] { writeClasspath(Files.createTempDirectory("classpath").toFile()) };
		// Dot-separated, so the class written as app/Main is named here in its dotted form.
		options.mainClassName = "app.Main";
		options.microJvm = true;
		// The Host pairs the options with its own error handler; each loaded class is printed with
		// its methods and static values.
		LoadingResult result = new Loader(new Host(options)).load();
		for (ClassDefinition definition : result.classes) {
			System.out.println("class " + definition.ref + ": " + Arrays.toString(definition.methods) + " " + definition.staticValues);
		}
	}

	/**
	 * Writes a small classpath into the directory and returns its path: the root class and String, the main
	 * class app.Main (a static constant, a constant initializer, a static native method, a main
	 * method), an interface app.Shape, its implementation app.Circle and a subclass app.Square, a
	 * class initialization descriptor and an immutables file.
	 */
	public static String writeClasspath(File directory) throws Exception {
		// Object is the only class written with no superclass, and its constructor returns without
		// calling any super constructor.
		writeClass(directory, "java/lang/Object", null, 0, null, writer -> {
			MethodVisitor method = writer.visitMethod(Opcodes.ACC_PUBLIC, "<init>", "()V", null, null);
			method.visitInsn(Opcodes.RETURN);
			method.visitMaxs(0, 0);
		});
		writeClass(directory, "java/lang/String", "java/lang/Object", Opcodes.ACC_FINAL, null, writer -> {});
		// The abstract area method has no code, so it needs no visitMaxs.
		writeClass(directory, "app/Shape", "java/lang/Object", Opcodes.ACC_INTERFACE | Opcodes.ACC_ABSTRACT, null,
				writer -> writer.visitMethod(Opcodes.ACC_PUBLIC | Opcodes.ACC_ABSTRACT, "area", "()I", null, null));
		writeClass(directory, "app/Circle", "java/lang/Object", 0, "app/Shape", writer -> {
			writeConstructor(writer, "java/lang/Object");
			MethodVisitor method = writer.visitMethod(Opcodes.ACC_PUBLIC, "area", "()I", null, null);
			// The NOP comes before the push, so Circle's area returns 3.
			method.visitInsn(Opcodes.NOP);
			method.visitIntInsn(Opcodes.BIPUSH, 3);
			method.visitInsn(Opcodes.IRETURN);
			method.visitMaxs(0, 0);
		});
		writeClass(directory, "app/Square", "app/Circle", 0, null, writer -> {
			writeConstructor(writer, "app/Circle");
			MethodVisitor method = writer.visitMethod(Opcodes.ACC_PUBLIC, "area", "()I", null, null);
			// Square overrides area to return 4.
			method.visitInsn(Opcodes.ICONST_4);
			method.visitInsn(Opcodes.IRETURN);
			method.visitMaxs(0, 0);
		});
		writeClass(directory, "app/Main", "java/lang/Object", 0, null, writer -> {
			// The value 42 becomes SIZE's constant value; counter below has none.
			writer.visitField(Opcodes.ACC_STATIC | Opcodes.ACC_FINAL, "SIZE", "I", null, 42);
			writer.visitField(Opcodes.ACC_STATIC, "counter", "I", null, null);
			// Native, so it gets no code.
			writer.visitMethod(Opcodes.ACC_PUBLIC | Opcodes.ACC_STATIC | Opcodes.ACC_NATIVE, "now", "()J", null, null);
			// The class initializer stores 7 into counter.
			MethodVisitor method = writer.visitMethod(Opcodes.ACC_STATIC, "<clinit>", "()V", null, null);
			method.visitIntInsn(Opcodes.BIPUSH, 7);
			method.visitFieldInsn(Opcodes.PUTSTATIC, "app/Main", "counter", "I");
			method.visitInsn(Opcodes.RETURN);
			method.visitMaxs(0, 0);
			// DUP keeps a second reference to the new Square: the constructor consumes one copy
			// and the interface call uses the other. That call therefore runs Square's area, and
			// the 4 it returns is stored into counter.
			method = writer.visitMethod(Opcodes.ACC_PUBLIC | Opcodes.ACC_STATIC, "main", "([Ljava/lang/String;)V", null, null);
			method.visitTypeInsn(Opcodes.NEW, "app/Square");
			method.visitInsn(Opcodes.DUP);
			method.visitMethodInsn(Opcodes.INVOKESPECIAL, "app/Square", "<init>", "()V", false);
			method.visitMethodInsn(Opcodes.INVOKEINTERFACE, "app/Shape", "area", "()I", true);
			method.visitFieldInsn(Opcodes.PUTSTATIC, "app/Main", "counter", "I");
			method.visitMethodInsn(Opcodes.INVOKESTATIC, "app/Main", "now", "()J", false);
			// now returns a long, which takes two stack slots, so POP2 discards it.
			method.visitInsn(Opcodes.POP2);
			method.visitInsn(Opcodes.RETURN);
			method.visitMaxs(0, 0);
		});
		// In the descriptor format, this line says that app.Main's initialization needs
		// app.Circle's.
		Files.write(new File(directory, "app.clinitdesc").toPath(), "app.Main: app.Circle\n".getBytes(StandardCharsets.UTF_8));
		Files.write(new File(directory, "app.immutables").toPath(), "greeting=hello\nmutable counter=0\n".getBytes(StandardCharsets.UTF_8));
		// The returned path is the directory itself, used as the classpath entry.
		return directory.getPath();
	}

	/**
	 * Loads this and calls the given superclass's no-argument constructor.
	 */
	private static void writeConstructor(ClassWriter writer, String superName) {
		MethodVisitor method = writer.visitMethod(Opcodes.ACC_PUBLIC, "<init>", "()V", null, null);
		method.visitVarInsn(Opcodes.ALOAD, 0);
		method.visitMethodInsn(Opcodes.INVOKESPECIAL, superName, "<init>", "()V", false);
		method.visitInsn(Opcodes.RETURN);
		method.visitMaxs(0, 0);
	}

	/**
	 * Writes one class file. The class is always public plus the given access flags, has at most
	 * one interface, and takes its members from the callback.
	 */
	private static void writeClass(File directory, String name, String superName, int access, String anInterface,
			java.util.function.Consumer<ClassWriter> members) throws Exception {
		// With COMPUTE_MAXS, ASM computes the stack and local sizes itself, which is why every
		// method passes zeros to visitMaxs.
		ClassWriter writer = new ClassWriter(ClassWriter.COMPUTE_MAXS);
		writer.visit(Opcodes.V1_8, Opcodes.ACC_PUBLIC | access, name, null, superName,
				anInterface == null ? null : new String[] { anInterface });
		// Members must be added before visitEnd closes the class.
		members.accept(writer);
		writer.visitEnd();
		File file = new File(directory, name + ".class");
		// The slashes in the internal name become nested package directories such as java/lang,
		// which must exist before the write.
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), writer.toByteArray());
	}
}
