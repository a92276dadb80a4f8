/*
 * Drives the Loader end to end: each test builds SoarOptions, wraps them in a Host, constructs a
 * Loader and often loads the example classpath that Example writes to a temporary folder. Results
 * are checked on the returned LoadingResult, the load graph, the registry and the symbol table;
 * failures are checked on the Host's error list or on thrown exceptions. Some queries, such as
 * conversions and the verifier, are made on a loader that was never loaded.
 */
package com.bravetor.soar.loader;

import static org.junit.Assert.*;

import com.bravetor.soar.Example;
import com.bravetor.soar.Host;
import com.bravetor.soar.SoarOptions;
import com.bravetor.soar.loader.codegen.FpaFloatSupport;
import com.bravetor.soar.loader.graph.LoadedClass;
import com.bravetor.soar.loader.graph.Member;
import com.bravetor.soar.model.ClassDefinition;
import com.bravetor.soar.model.Definition;
import com.bravetor.soar.model.FlaggedRef;
import com.bravetor.soar.model.LoadingResult;
import com.bravetor.soar.model.MethodReference;
import com.bravetor.soar.model.refs.Namespace;
import com.bravetor.soar.model.types.ClassRef;
import com.bravetor.soar.model.types.MethodRef;
import com.bravetor.soar.platform.ByteOrder;
import com.bravetor.soar.symbols.SymbolTable;

import com.is2t.classpath.DirectoryClasspathEntry;
import com.is2t.classpath.JarClasspathEntry;
import com.is2t.product.error.ProductError;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class LoaderTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Every test uses app.Main as its main class. Error printing is off, and the tests read errors
     * from the Host's error handler instead.
     */
    private SoarOptions options(String... classpath) {
        SoarOptions options = new SoarOptions();
        options.classpath = classpath;
        options.mainClassName = "app.Main";
        options.printErrors = false;
        return options;
    }

    /**
     * Load returns null on failure, as the error tests show, so non-null means success.
     */
    private Loader loaded(SoarOptions options) {
        Loader loader = new Loader(new Host(options));
        assertNotNull(loader.load());
        return loader;
    }

    /**
     * Matches by the slash-separated name that ClassRef.toString returns; an absent class fails
     * the test with its name.
     */
    private static ClassDefinition find(LoadingResult result, String name) {
        for (ClassDefinition definition : result.classes) {
            if (definition.ref.toString().equals(name)) {
                return definition;
            }
        }
        throw new AssertionError(name);
    }

    /**
     * Matches by name alone, so with overloads the first one in the methods array is returned.
     */
    private static Definition method(ClassDefinition definition, String name) {
        for (Definition method : definition.methods) {
            if (new String(method.signature.getName()).equals(name)) {
                return method;
            }
        }
        throw new AssertionError(name);
    }

    @Test
    public void opensTheClasspathAndChoosesTheFloatSupport() throws Exception {
        File directory = folder.newFolder("classes");
        File jar = folder.newFile("lib.jar");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(jar))) {
            // The jar holds one empty clinitdesc entry.
            zip.putNextEntry(new ZipEntry("a.clinitdesc"));
        }
        // Four entries: a directory, a jar, a plain text file and a path that does not exist.
        SoarOptions options = options(directory.getPath(), jar.getPath(), folder.newFile("notes.txt").getPath(),
                new File(folder.getRoot(), "missing").getPath());
        options.floatFormat = "fpa";
        Host host = new Host(options);
        Loader loader = new Loader(host);
        assertTrue(loader.getClasspath()[0] instanceof DirectoryClasspathEntry);
        assertTrue(loader.getClasspath()[1] instanceof JarClasspathEntry);
        // Only the directory and the jar are kept. The text file is dropped without an error, and
        // the nonexistent path gives the single error.
        assertEquals(2, loader.getClasspath().length);
        assertEquals(1, host.getErrorHandler().getErrors().size());
        assertTrue(host.getErrorHandler().getErrors().get(0).contains("missing"));
        assertTrue(loader.getFloatSupport() instanceof FpaFloatSupport);

        options.floatFormat = "IEEE754";
        // An unknown float format fails already in the constructor, with a ProductError that names
        // the format.
        try {
            new Loader(new Host(options));
            fail();
        } catch (ProductError expected) {
            assertTrue(expected.getMessage().contains("IEEE754"));
        }
    }

    @Test
    public void loadsTheClosureOfTheMainClass() throws Exception {
        SoarOptions options = options(Example.writeClasspath(folder.getRoot()));
        options.microJvm = true;
        options.workingDirectory = folder.newFolder("work").getPath();
        options.dumpDirectory = folder.newFolder("dump").getPath();
        Loader loader = new Loader(new Host(options));
        LoadingResult result = loader.load();
        // The dump file uses the slashed class name and the cache file the dotted one.
        assertTrue(new File(options.dumpDirectory, "app/Main.txt").isFile());
        assertTrue(new File(options.workingDirectory, "cache/app.Main.dbg").isFile());

        // The closure of app.Main holds six classes.
        assertEquals(6, result.classes.length);
        ClassDefinition main = find(result, "app/Main");
        assertEquals(ClassDefinition.Kind.INTERFACE, find(result, "app/Shape").kind);
        assertEquals(Definition.Kind.ABSTRACT, method(find(result, "app/Shape"), "area").kind);
        assertEquals(Definition.Kind.COMPILED, method(main, "main").kind);
        // NEW, <init>, area, PUTSTATIC and now use a literal and a reference each
        assertEquals(5, method(main, "main").body.references.length);
        assertEquals(5, method(main, "main").body.literals.length);
        byte[] area = method(find(result, "app/Square"), "area").body.code;
        // The body ends with the bytes 0 and 7 followed by 172, the JVM ireturn opcode.
        assertArrayEquals(new byte[] { 0, 7, (byte) 172 }, Arrays.copyOfRange(area, area.length - 3, area.length));
        // Square is listed as a subclass of Circle, and Circle as the implementation of Shape.
        // Only direct links appear, since Square is not listed under Shape.
        assertEquals("[app/Square]", Arrays.toString(find(result, "app/Circle").subclasses));
        assertEquals("[app/Circle]", Arrays.toString(find(result, "app/Shape").implementations));

        Definition now = method(main, "now");
        assertEquals(Definition.Kind.INTERPRETED, now.kind);
        // The native method now is interpreted, and its first reference names the JNI-style symbol
        // Java_app_Main_now.
        assertEquals("Java_app_Main_now", ((MethodReference) now.body.references[0]).bodyClassName);
        FlaggedRef nativeRef = main.nativeRefs[0];
        assertTrue(nativeRef.flag);
        assertEquals(2, main.staticRefs.length);
        assertEquals(2, main.staticFields.length);
        assertEquals("{app/Main.counterI=7}", main.staticValues.toString());

        LoadedClass circle = loader.getLoadGraph().getClass(find(result, "app/Circle").ref);
        LoadedClass square = loader.getLoadGraph().getClass(find(result, "app/Square").ref);
        // Member 1 of Circle and member 1 of Square share a vtable index, so the override keeps
        // the slot of the method it replaces.
        assertEquals(circle.members[1].getVtableIndex(), square.members[1].getVtableIndex());
        assertEquals("greeting", result.immutables.get(0).getIdentifier());
        assertEquals("counter", result.mutables.get(0).name);
        // Main's initialization needs Circle's; the registry's map prints in insertion order.
        assertEquals("{app/Main=[app/Circle]}", loader.getRegistry().getClinitDependencies().toString());
    }

    @Test
    public void reportsAMissingClassAMalformedDescriptorAndADeprecatedOption() throws Exception {
        String classpath = Example.writeClasspath(folder.getRoot());
        // Without Circle.class the load fails with a single error that names the class with dots.
        new File(classpath, "app/Circle.class").delete();
        Host host = new Host(options(classpath));
        assertNull(new Loader(host).load());
        assertEquals("[error: Class not found: app.Circle]", host.getErrorHandler().getErrors().toString());

        Example.writeClasspath(folder.getRoot());
        Files.write(new File(classpath, "bad.clinitdesc").toPath(), "app.Main app.Circle\n".getBytes());
        host = new Host(options(classpath));
        assertNull(new Loader(host).load());
        assertTrue(host.getErrorHandler().getErrors().get(0).contains("bad.clinitdesc:1"));

        SoarOptions options = options(classpath);
        // With the bad clinitdesc file still present, the first error reported is the one about
        // the deprecated option.
        options.deprecatedOption = true;
        host = new Host(options);
        assertNull(new Loader(host).load());
        assertTrue(host.getErrorHandler().getErrors().get(0).contains("deprecated"));
    }

    @Test
    public void optimizationRemovesTheNops() throws Exception {
        SoarOptions options = options(Example.writeClasspath(folder.getRoot()));
        int plain = method(find(new Loader(new Host(options)).load(), "app/Circle"), "area").body.code.length;
        options.optimizeCode = true;
        int optimized = method(find(new Loader(new Host(options)).load(), "app/Circle"), "area").body.code.length;
        // Optimization shortens Circle.area by exactly one byte.
        assertEquals(plain - 1, optimized);
    }

    @Test
    public void exceptionHierarchy() throws Exception {
        Loader loader = loaded(options(Example.writeClasspath(folder.getRoot())));
        SymbolTable names = loader.getSymbolTable();
        // The ancestor comes first and the descendant second; the reversed Exception and Throwable
        // pair below is false.
        assertTrue(loader.isAncestorOf(names.throwableName, names.arrayIndexOutOfBoundsName));
        assertTrue(loader.isAncestorOf(names.runtimeExceptionName, names.nullPointerExceptionName));
        assertFalse(loader.isAncestorOf(names.errorName, names.checkedExceptionSubclassName));
        assertTrue(loader.isAncestorOf(names.errorName, names.outOfMemoryErrorName));
        assertFalse(loader.isAncestorOf(names.exceptionName, names.throwableName));
        // Asking with the root class as descendant fails with an AssertionError rather than
        // returning false.
        assertThrows(AssertionError.class, () -> loader.isAncestorOf(names.throwableName, names.rootClassName));
        Member member = loader.getLoadGraph().getClasses()[0].members[0];
        // The first member of the first loaded class may throw ArithmeticException but not the
        // checked exception subclass.
        assertTrue(loader.canThrow(member, names.arithmeticExceptionName));
        assertFalse(loader.canThrow(member, names.checkedExceptionSubclassName));
    }

    @Test
    public void conversionsDependOnTheByteOrder() throws Exception {
        // Conversions are queried on a loader that was never loaded.
        SoarOptions options = options();
        Loader loader = new Loader(new Host(options));
        // Type codes are as in ArrayRef: int to char, boolean to byte, int to long and double to
        // double need no conversion here, but byte to boolean does.
        assertFalse(loader.requiresConversion(10, 5));
        assertFalse(loader.requiresConversion(4, 8));
        assertTrue(loader.requiresConversion(8, 4));
        assertFalse(loader.requiresConversion(10, 11));
        assertFalse(loader.requiresConversion(7, 7));
        // The loader reads the same options object, so switching it to big endian after
        // construction makes int to long need a conversion.
        options.byteOrder = ByteOrder.BIG_ENDIAN;
        assertTrue(loader.requiresConversion(10, 11));
    }

    @Test
    public void wellKnownAndBuiltinMethods() throws Exception {
        SoarOptions options = options(Example.writeClasspath(folder.getRoot()));
        options.outputName = new File(folder.getRoot(), "out").getPath();
        // The loader map sits at outputName plus .loadermap. The line starting with # is ignored,
        // so only Square.area is listed.
        Files.write(new File(options.outputName + ".loadermap").toPath(), "# app/Circle.area()I is not mapped\napp/Square.area()I\n".getBytes());
        Loader loader = loaded(options);
        SymbolTable names = loader.getSymbolTable();
        ClassRef object = new ClassRef(names.rootClassName, Namespace.DEFAULT);
        ClassRef thread = new ClassRef(names.threadClassName, Namespace.DEFAULT);
        ClassRef square = new ClassRef(loader.internClassName("app.Square"), Namespace.DEFAULT);
        // wait()V is well known on Object but not on Thread, so the owner is part of the match.
        assertTrue(loader.isWellKnownMethod(new MethodRef(object, names.waitName, names.voidSig, Namespace.DEFAULT)));
        assertTrue(loader.isWellKnownMethod(new MethodRef(object, names.getClassName, names.getClassDescriptor, Namespace.DEFAULT)));
        assertTrue(loader.isWellKnownMethod(
                new MethodRef(thread, names.currentThreadName, names.currentThreadDescriptor, Namespace.DEFAULT)));
        assertFalse(loader.isWellKnownMethod(new MethodRef(thread, names.waitName, names.voidSig, Namespace.DEFAULT)));
        // intValue counts as builtin only with the int signature, and Thread.run is not builtin.
        assertTrue(loader.isBuiltinMethod(new MethodRef(square, names.intValueName, names.intSig, Namespace.DEFAULT)));
        assertFalse(loader.isBuiltinMethod(new MethodRef(square, names.intValueName, names.longSig, Namespace.DEFAULT)));
        assertFalse(loader.isBuiltinMethod(new MethodRef(thread, names.runName, names.voidSig, Namespace.DEFAULT)));
        // The map line makes Square.area well known, while Circle.area, which appears only in the
        // comment line, is not.
        assertTrue(loader.isWellKnownMethod(new MethodRef(square, loader.internName("area"),
                loader.internName("()I"), Namespace.DEFAULT)));
        ClassRef circle = new ClassRef(loader.internClassName("app.Circle"), Namespace.DEFAULT);
        assertFalse(loader.isWellKnownMethod(new MethodRef(circle, loader.internName("area"),
                loader.internName("()I"), Namespace.DEFAULT)));
    }

    @Test
    public void refinementOfSubclassCode() throws Exception {
        Loader loader = loaded(options(Example.writeClasspath(folder.getRoot())));
        LoadedClass square = loader.getLoadGraph().getClass(new ClassRef(loader.internClassName("app.Square"), Namespace.DEFAULT));
        com.bravetor.soar.loader.code.Code area = new com.bravetor.soar.loader.code.Code(loader, square.members[1]);
        // For Square's member 1 the refinement sizes are {1, 0} and the reduced limits {2, 3};
        // member 0 gives null.
        assertArrayEquals(new int[] { 1, 0 }, loader.computeRefinementSizes(area));
        assertArrayEquals(new int[] { 2, 3 }, loader.computeReducedLimits(area));
        assertNull(loader.computeRefinementSizes(new com.bravetor.soar.loader.code.Code(loader, square.members[0])));
    }

    @Test
    public void bytecodeVerifierIsAServiceWhenEnabled() throws Exception {
        SoarOptions options = options();
        Loader loader = new Loader(new Host(options));
        // The verifier is off by default and the getter returns null. Once it is enabled on the
        // same options, the getter throws error 82.
        assertNull(loader.getBytecodeVerifier());
        options.bytecodeVerifier = true;
        try {
            loader.getBytecodeVerifier();
            fail();
        } catch (LoaderException expected) {
            assertTrue(expected.getMessage().endsWith("82"));
        }
    }
}
