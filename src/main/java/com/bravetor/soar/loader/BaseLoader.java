/*
 * Drives the loading pipeline shared by every loading strategy. It builds the symbol table, checks
 * options, lets a subclass create the load graph, links immutables, computes the dependency
 * closure, turns each loaded class and member into definitions, and hands them to the subclass's
 * createResult. Shared state such as the byte pool, symbol table, output writer, registry, loader
 * map and class resolver is created once in the constructor and exposed to collaborators through
 * the LoaderContext getters. Several checks compare names by reference on interned byte arrays, so
 * those names must come from the symbol table or this loader's pool. Subclasses plug in through
 * createLoadGraph, createResult and several hooks that do nothing by default.
 */
package com.bravetor.soar.loader;

import com.is2t.classpath.ClasspathEntry;
import com.is2t.classpath.DirectoryClasspathEntry;
import com.is2t.classpath.EntryFilter;
import com.is2t.classpath.JarClasspathEntry;
import com.is2t.product.error.ErrorHandler;
import com.is2t.product.error.ProductError;
import com.is2t.soar.bcv.IBytecodeVerifier;
import com.is2t.util.ByteArrays;
import com.is2t.util.DefaultBufferFactory;
import com.is2t.util.FileUtil;
import com.bravetor.buffer.BufferFactory;
import com.bravetor.buffer.ByteArrayPool;
import com.bravetor.soar.Host;
import com.bravetor.soar.SoarErrorHandler;
import com.bravetor.soar.SoarOptions;
import com.bravetor.soar.loader.clinit.parser.ClinitDescriptorParser;
import com.bravetor.soar.loader.code.ClosureVisitor;
import com.bravetor.soar.loader.code.Code;
import com.bravetor.soar.loader.code.CodeCompiler;
import com.bravetor.soar.loader.code.CodeRefiner;
import com.bravetor.soar.loader.code.Transformation;
import com.bravetor.soar.loader.code.Visitor;
import com.bravetor.soar.loader.codegen.BytecodeEmitter;
import com.bravetor.soar.loader.codegen.DefinitionCache;
import com.bravetor.soar.loader.codegen.DefinitionCompiler;
import com.bravetor.soar.loader.codegen.Encoder;
import com.bravetor.soar.loader.codegen.FloatSupport;
import com.bravetor.soar.loader.codegen.FpaFloatSupport;
import com.bravetor.soar.loader.codegen.Ieee754FloatSupport;
import com.bravetor.soar.loader.codegen.MixedEndianFloatSupport;
import com.bravetor.soar.loader.extensions.LoaderListener;
import com.bravetor.soar.loader.generation.CodeGenerator;
import com.bravetor.soar.loader.generation.MethodFlags;
import com.bravetor.soar.loader.graph.LoadGraph;
import com.bravetor.soar.loader.graph.LoadedClass;
import com.bravetor.soar.loader.graph.Member;
import com.bravetor.soar.loader.graph.MemberRef;
import com.bravetor.soar.loader.immutables.ImmutablesBuilder;
import com.bravetor.soar.loader.immutables.ImmutablesLinker;
import com.bravetor.soar.loader.immutables.ImmutablesResult;
import com.bravetor.soar.loader.resolution.ClassResolver;
import com.bravetor.soar.loader.support.LoaderMap;
import com.bravetor.soar.loader.support.LoaderSupport;
import com.bravetor.soar.loader.support.MethodInfo;
import com.bravetor.soar.loader.tools.CodeAnalyzer;
import com.bravetor.soar.loader.tools.DebugDumper;
import com.bravetor.soar.loader.tools.PreExecutor;
import com.bravetor.soar.model.ClassDefinition;
import com.bravetor.soar.model.Definition;
import com.bravetor.soar.model.FlaggedRef;
import com.bravetor.soar.model.LoadingResult;
import com.bravetor.soar.model.MethodReference;
import com.bravetor.soar.model.Reference;
import com.bravetor.soar.model.Registry;
import com.bravetor.soar.model.Resource;
import com.bravetor.soar.model.SimpleRef;
import com.bravetor.soar.model.Technology;
import com.bravetor.soar.model.constants.ImmutableRef;
import com.bravetor.soar.model.data.MutableRef;
import com.bravetor.soar.model.types.ClassRef;
import com.bravetor.soar.model.refs.LocalNamespace;
import com.bravetor.soar.model.types.MethodRef;
import com.bravetor.soar.model.refs.Namespace;
import com.bravetor.soar.platform.ByteOrder;
import com.bravetor.soar.symbols.BinaryWriter;
import com.bravetor.soar.symbols.FileNameProvider;
import com.bravetor.soar.symbols.LoaderContext;
import com.bravetor.soar.symbols.OutputWriter;
import com.bravetor.soar.symbols.Signatures;
import com.bravetor.soar.symbols.SymbolTable;
import com.bravetor.soar.symbols.SymbolWriter;
import com.bravetor.soar.symbols.TextBuilder;

import ist.microjvm.VmFactory;
import ist.microjvm.layout.VtableLayout;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ServiceLoader;

/**
 * Base loader class that implements all functionalities that are not depending on a specific loading strategy.
 */
public abstract class BaseLoader implements LoaderContext {

    /**
     * The assignment order matters here. host must be set first, because loadClasspathEntries
     * reports errors and logs through it. buffer must exist before writer and symbolTable, which
     * share it. symbolTable must be built before objectType reads a name from it.
     */
    public BaseLoader(Host host) {
        //-- Prepare the loader
        this.host = host;

        classpath = loadClasspathEntries(getOptions().classpath);
        buffer = new ByteArrayPool(0x40000);
        bufferFactory = new DefaultBufferFactory();
        writer = new OutputWriter(buffer);
        symbolTable = new SymbolTable(buffer, bufferFactory);
        // createFloatSupport reads the float format from the options, so an unrecognised format
        // throws here and the loader is never constructed.
        floatSupport = createFloatSupport();
        loaderMap = new LoaderMap();
        registry = new Registry();
        listeners = new LoaderListener[0];
        microVm = new VmFactory();
        classResolver = new ClassResolver(this);
        objectType = new ClassRef(getSymbolTable().objectTypeName, Namespace.DEFAULT);
    }

    //
    // Common state
    //

    public FileNameProvider getWriter() {
        // The same OutputWriter instance serves as both the file name provider and the symbol
        // writer.
        return writer;
    }

    public SymbolWriter getSymbolWriter() {
        return writer;
    }

    public SoarErrorHandler getErrorHandler() {
        return host.getErrorHandler();
    }

    public SoarOptions getOptions() {
        return host.getOptions();
    }

    public ByteArrayPool getBuffer() {
        return buffer;
    }

    public BufferFactory getBufferFactory() {
        return bufferFactory;
    }

    public SymbolTable getSymbolTable() {
        return symbolTable;
    }

    /**
     * Runs the pipeline in a fixed order and returns null as soon as any stage leaves errors in
     * the error handler, so callers must check for null. Later stages depend on earlier ones: the
     * load graph must be stored before getLoadGraph is used, immutables are linked before the
     * closure is computed, and bootstrap methods are prelinked before any definition is written.
     */
    @SOAR2R.annotations.nullness.Nullable
    public LoadingResult load() {
        ErrorHandler errorHandler = getErrorHandler();

        //- Compute the symbol table
        try {
            // A ProductError from building the table is reported as fatal, and loading stops,
            // because the later steps read interned names from the table.
            symbolTable.build();
        } catch (ProductError error) {
            errorHandler.fatal(error);
            return null;
        }

        //- Check the options
        checkOptions();
        if (errorHandler.hasErrors()) {
            return null;
        }

        //- Create the load graph
        LoadGraph graph = this.loadGraph = createLoadGraph();
        if (graph == null) {
            return null;
        }

        //- Optionally load the main class
        loadBootstrapEntry();
        if (errorHandler.hasErrors()) {
            return null;
        }

        //- Load immutables
        ImmutablesResult immutablesResult = createImmutables(graph);
        if (errorHandler.hasErrors()) {
            return null;
        }
        assert immutablesResult != null;
        // The immutables are linked into the graph before the dependency closure is computed
        // below.
        new ImmutablesLinker(graph).link(immutablesResult.getImmutables());

        //- Create the shared type builder
        LoaderSupport loaderSupport = new LoaderSupport(this, graph);

        //-- Prelink the bootstrap methods
        prelinkBootstrapMethods(loaderSupport);

        //- Compute closure of dependencies
        graph.computeClosure();
        if (errorHandler.hasErrors()) {
            return null;
        }

        //-- Optionally process the graph
        optimizeGraph(graph);

        //- Create the definition cache
        DefinitionCache cache = new DefinitionCache();

        //- Visit the full closure
        visitAll(new ClosureVisitor(this), cache);
        if (errorHandler.hasErrors()) {
            return null;
        }

        //- Create definitions for each class and member
        ArrayList<ClassDefinition> classes = new ArrayList<ClassDefinition>();
        // Each loaded class becomes one ClassDefinition, and its members are split into three
        // arrays in the order of loadedClass.members. Instance fields get a bare definition with
        // only signature and id. Static fields and methods go through createDefinition with the
        // code cached by the closure visit, which is null for native members.
        for (LoadedClass loadedClass : graph.getClasses()) {
            assert loadedClass.isClass() || loadedClass.isInterface();

            ArrayList<Definition> instanceFields = new ArrayList<Definition>();

            ArrayList<Definition> staticFields = new ArrayList<Definition>();

            ArrayList<Definition> methods = new ArrayList<Definition>();
            for (Member member : loadedClass.members) {
                Definition memberDefinition;

                if (member.isInstanceField()) {
                    memberDefinition = new Definition(member.signature, member.id);
                    instanceFields.add(memberDefinition);
                } else {
                    // Static data
                    memberDefinition = createDefinition(loaderSupport, loadedClass, member, cache.getCode(member));
                    if (member.isMethod()) {
                        methods.add(memberDefinition);
                    } else {
                        staticFields.add(memberDefinition);
                    }
                }
                // Every member definition is registered against its member in the cache, instance
                // fields included, before finishCache runs.
                cache.register(memberDefinition, member);
            }

            // Create the class definition
            Technology technology = loadedClass.origin.getTechnology();
            Definition[] instanceFieldsArray = instanceFields.toArray(new Definition[instanceFields.size()]);
            Definition[] staticFieldsArray = staticFields.toArray(new Definition[staticFields.size()]);
            Definition[] methodsArray = methods.toArray(new Definition[methods.size()]);
            // Anything that is not a class is an interface here, as the assert at the loop head
            // requires.
            ClassDefinition.Kind kind = loadedClass.isClass() ? ClassDefinition.Kind.CLASS
                    : ClassDefinition.Kind.INTERFACE;
            // Static and native references are converted to model refs, and the graph supplies the
            // class's known subclasses and implementations.
            ClassDefinition definition = new ClassDefinition(technology, kind, loadedClass.ref, loadedClass.superRef,
                    loadedClass.flags, loadedClass.sourceName, instanceFieldsArray, staticFieldsArray, methodsArray,
                    toRefs(loadedClass.staticRefs), toTypedRefs(loadedClass.nativeRefs), graph.getSubclasses(loadedClass.ref),
                    graph.getImplementations(loadedClass.ref), loadedClass.isAbstract(), loadedClass.isFinal());

            classes.add(definition);
        }
        if (errorHandler.hasErrors()) {
            return null;
        }
        // finishCache runs only after every class has been defined, and the clinit descriptor
        // files are read after that. Either step may report errors that stop loading.
        finishCache(cache);
        loadClinitDescriptors();
        if (errorHandler.hasErrors()) {
            return null;
        }

        //- Create the result
        ClassDefinition[] classDefinitions = classes.toArray(new ClassDefinition[classes.size()]);
        // Pre-execution on the micro VM happens only when the options enable it, and it works on
        // the finished class definitions together with the cache.
        if (getOptions().isMicroJvmEnabled()) {
           new PreExecutor(this, microVm, cache).run(classDefinitions);
        }

        // createResult is left to the subclass. Output files and the debug dump are produced
        // afterwards from the graph and this result.
        LoadingResult result = createResult(classDefinitions, immutablesResult.getImmutables(),
                immutablesResult.getMutables(), graph.getResources());

        // Optionally save output files
        writeOutputFiles();

        // Dump debug contents
        createDebugDumper().dump(graph, result);

        return result;
    }

    /**
     * Hook that receives the cache after every definition has been registered in it.
     */
    protected void finishCache(DefinitionCache cache) {
        // Do nothing by default
    }

    /**
     * Visits classes in the graph's iteration order with one visitClass call each, so overriding
     * visitClass changes the per-class handling.
     */
    protected void visitAll(Visitor visitor, DefinitionCache cache) {
        for (LoadedClass loadedClass : getLoadGraph().getClasses()) {
            visitClass(visitor, cache, loadedClass);
        }
    }

    /**
     * Hook called once the closure of the graph is computed. Does nothing by default.
     *
     * @param graph the load graph
     */
    protected void optimizeGraph(LoadGraph graph) {
        // By default, do nothing
    }

    protected void afterLoad() {
        // By default, do nothing
    }

    /**
     * Default per-class step: hands the class and the shared cache to the visitor.
     */
    protected void visitClass(Visitor visitor, DefinitionCache cache, LoadedClass loadedClass) {
        visitor.visit(loadedClass, cache);
    }

    // LoadingResult transformations

    private Definition createDefinition(LoaderSupport loaderSupport, LoadedClass loadedClass, Member member,
                                            @SOAR2R.annotations.nullness.Nullable Code code) {
        // Builds the definition of a static field or method. Without code the member must be
        // native. Well-known methods then get a bare definition, and any other native method gets
        // a binary header describing an interpreted body. With code, bytecode is emitted and
        // compiled by DefinitionCompiler, optionally with transformations chosen by the analyzer.
        MethodRef methodRef = member.getMethodRef();
        if (code == null) {
            assert !member.isInstanceField();
            assert member.isNative();

            // Pre-linked well-known method
            if (isWellKnownMethod(methodRef)) {
                return new Definition(methodRef, member.id);
            }

            MethodInfo methodInfo = loaderSupport.getMethodInfo(methodRef);

            int methodKind;
            String methodBodyClassName;
            // Specialized methods point to their specialized class and use kind 1. All others are
            // registered as interpreted, point to their body class and use kind 2.
            if (loaderSupport.isSpecialized(methodRef)) {
                methodBodyClassName = loaderSupport.getSpecializedClassName(methodRef);
                methodKind = 1;
            } else {
                loaderSupport.registerInterpreted(member);
                methodBodyClassName = loaderSupport.getBodyClassName(loadedClass, member);
                methodKind = 2;
            }

            // Write the method header
            BinaryWriter methodWriter = new BinaryWriter(32, isBigEndian());
            // A literal slot is reserved and the current size is taken as the anchor. Once the
            // fields are written, the slot is patched with size minus anchor, which is the
            // header's byte length.
            int literal = methodWriter.allocateLiteral();
            int anchor = methodWriter.size();

            Encoder.write(methodWriter, methodKind);
            Encoder.write(methodWriter, 0L);
            Encoder.write(methodWriter, 0L);
            // The vtable index is offset by the layout's first entry index, so a member at vtable
            // index 0 is written as that first index.
            Encoder.write(methodWriter, VtableLayout.getFirstEntryIndex() + member.getVtableIndex());
            Encoder.write(methodWriter, member.getAccessFlags());
            Encoder.write(methodWriter, 0L);
            Encoder.write(methodWriter, methodInfo.returnTypeToken);
            Encoder.write(methodWriter, member.getAccessFlags());
            Encoder.write(methodWriter, member.returnSlot.token);
            Encoder.write(methodWriter, DefinitionCompiler.toInt(MethodFlags.isSynchronized(member)));
            // This flag reads the prelinked state that prelinkBootstrapMethods sets, so that
            // registration has to happen before any definition is created.
            Encoder.write(methodWriter, DefinitionCompiler.toInt(!methodInfo.prelinked));
            // Set when another member of the class shares this member's name array, as with an
            // overload.
            Encoder.write(methodWriter, DefinitionCompiler.toInt(hasSameNamedMember(loadedClass, member)));
            Encoder.write(methodWriter, 0);

            // Patch the header length
            methodWriter.setLiteral(methodWriter.size() - anchor, literal);

            methodWriter.writeChar('\0');
            methodWriter.writeWord(0);

            // A second length-prefixed block, built the same way, holds one flag: whether the
            // member can throw the checked-exception subclass named in the symbol table.
            int flagsLiteral = methodWriter.allocateLiteral();
            int flagsAnchor = methodWriter.size();
            Encoder.write(methodWriter,
                    DefinitionCompiler.toInt(canThrow(member, symbolTable.checkedExceptionSubclassName)));

            List<Reference> dependencies = new ArrayList<Reference>();

            methodWriter.setLiteral(methodWriter.size() - flagsAnchor, flagsLiteral);

            // The only dependency is the method reference tying the native method to its body
            // class name or specialized class name.
            dependencies.add(new MethodReference(0, methodRef, methodBodyClassName));

            Definition.Body body = new Definition.Body(methodWriter.output.toByteArray(), methodWriter.getLiterals(),
                    dependencies.toArray(new Reference[dependencies.size()]));
            // The exported state comes from the load graph. In this branch the definition is
            // tagged as interpreted even for specialized methods.
            return new Definition(methodRef, member.id, body, getLoadGraph().isExported(methodRef),
                    Definition.Kind.INTERPRETED);
        } else {

            // Convert the code into a virtual bytecode form
            CodeGenerator bytecode = new BytecodeEmitter(code, this);

            // Write the bytecode
            if (code.isStatic()) {
                bytecode.generateStatic();
            } else {
                bytecode.generateVirtual();
            }

            Transformation[] transformations = Transformation.DEFAULTS;
            // Without the optimizeCode option the default transformations are used. With it, the
            // code is refined first and the analyzer picks the transformations from what it finds.
            if (host.getOptions().optimizeCode) {
                CodeRefiner.prepare(code);
                CodeAnalyzer analyzer = new CodeAnalyzer();
                analyzer.analyze(code);
                transformations = analyzer.getTransformations();
            }

            // Compile the code into a definition
            return new DefinitionCompiler(this, loaderSupport).compile(code, transformations);
        }
    }

    private ImmutablesResult createImmutables(LoadGraph graph) {
        // Builds immutables from the values the graph collected. The result carries both the
        // immutable and the mutable refs that load later passes to createResult.
        return new ImmutablesBuilder(this, graph.getImmutableValues()).build();
    }

    //
    // Extension points
    //

    protected DebugDumper createDebugDumper() {
        // Subclasses may return another dumper. load calls it last, with the graph and the result.
        return new DebugDumper(this);
    }

    /**
     * Optionally loads and records the main class if any
     */
    protected void loadBootstrapEntry() {
        // Requires the load graph to be set, so it only works once load has stored the result of
        // createLoadGraph. Without a main class option nothing is added. Otherwise the name is
        // converted to internal form and interned, then wrapped in a ClassRef with its own new
        // LocalNamespace rather than Namespace.DEFAULT.
        LoadGraph graph = getLoadGraph();
        String className = getOptions().mainClassName;
        if (className != null) {
            byte[] bytes = internClassName(className);
            byte[] newBytes = buffer.intern(bytes);
            graph.addMainClass(new ClassRef(newBytes, new LocalNamespace()));
        }
    }

    /**
     * Each loading strategy packages the definitions, immutables, mutables and resources into its
     * final result here.
     */
    protected abstract LoadingResult createResult(ClassDefinition[] classes, List<ImmutableRef> immutableRefs,
            List<MutableRef> mutableRefs, Resource[] resources);

    /**
     * Returning null makes load stop and return null.
     */
    @SOAR2R.annotations.nullness.Nullable
    protected abstract LoadGraph createLoadGraph();

    // Implementation

    private static SimpleRef[] toRefs(MemberRef[] refs) {
        // Converts each member ref to a SimpleRef with the same signature and id, keeping each
        // index position. An empty input gives an empty array.
        int length = refs.length;
        SimpleRef[] result = new SimpleRef[length];
        for (int i = length; --i >= 0; ) {
            MemberRef ref = refs[i];
            result[i] = new SimpleRef(ref.getSignature(), ref.id);
        }
        return result;
    }

    /**
     * Like toRefs, but each entry also carries a flag that is true only for refs that are both
     * native and static.
     */
    private static FlaggedRef[] toTypedRefs(MemberRef[] refs) {
        int length = refs.length;
        FlaggedRef[] result = new FlaggedRef[length];
        for (int i = length; --i >= 0; ) {
            MemberRef ref = refs[i];
            boolean flag = ref.isNative() && ref.isStatic();
            result[i] = new FlaggedRef(ref.getSignature(), ref.id, flag);
        }
        return result;
    }

    /// Additional configuration

    /** the classpath entries */
    private final ClasspathEntry[] classpath;

    /** Returns the classpath entries */
    public ClasspathEntry[] getClasspath() {
        return classpath;
    }

    /**
     * Parses the given class path and returns an array of {@link ClasspathEntry ClasspathEntry} entries.
     * <p>
     * Never returns {@code null}.
     *
     * @param classpath the list of classpath entries to create.
     * @return the array of {@link ClasspathEntry ClasspathEntry} entries.
     */
    public ClasspathEntry[] loadClasspathEntries(String[] classpath) {
        // Paths are checked in the given order, and that order is kept in the result. A missing
        // path is reported as an error, but the remaining paths are still processed. Paths ending
        // in .jar are taken as archives before the directory test is made. An existing file that
        // is neither is skipped without a message.
        ArrayList<ClasspathEntry> result;

        result = new ArrayList<>();
        for (String path : classpath) {
            File file = new File(path);
            if (!file.exists()) {
                getErrorHandler().error(new LoaderErrors().classpathEntryNotFound(
                        file.getAbsolutePath()));
            } else {
                ClasspathEntry entry;

                if (isJarPath(path)) {
                    // A jar archive
                    entry = new JarClasspathEntry(file);
                } else if (file.isDirectory()) {
                    entry = new DirectoryClasspathEntry(file);
                } else {
                    // Neither a jar nor a directory: ignore the entry
                    continue;
                }
                logInfo("Loaded classpath entry " + file.getAbsolutePath());
                result.add(entry);
            }

        }
        return result.toArray(new ClasspathEntry[result.size()]);
    }

    public void logInfo(String info) {
        // The level test comes first, so the message is only built and sent when level-1 logging
        // is enabled.
        if (host.isLogEnabled(1, false)) {
            host.log(1, "[SOAR-L] " + info);
        }
    }

    /**
     * The base version applies the options' error settings to the handler and reports the
     * deprecated option as an error, which makes load stop right after this call.
     */
    protected void checkOptions() {
        SoarOptions options = getOptions();
        ErrorHandler errorHandler = getErrorHandler();

        // Apply error configuration
        options.applyTo(errorHandler);

        // Check configuration
        if (options.deprecatedOption) {
            errorHandler.error(new LoaderErrors().deprecatedOption());
        }
    }

    private static boolean isJarPath(String fileName) {
        // Only the path suffix decides; the file content is not inspected.
        return fileName.endsWith(".jar");
    }

    public byte[] internClassName(String className) {
        // Example: "java.lang.Object" becomes the interned bytes of "java/lang/Object".
        byte[] bytes = TextBuilder.toBytes(className);
        // Replace '.' separators with '/'
        ByteArrays.replace(bytes, (byte) 46, (byte) 47);
        return buffer.intern(bytes);
    }

    public boolean containsName(byte[] name) {
        // Looks the name up in the shared pool over its full length and reports whether the pool
        // returned a match.
        return buffer.find(name, 0, name.length, false) != null;
    }

    public ByteOrder getByteOrder() {
        return getOptions().byteOrder;
    }

    public FloatSupport getFloatSupport() {
        return floatSupport;
    }

    public FloatSupport createFloatSupport() {
        // Only "fpa", "ieee754" and "mixed-endian" are accepted, compared case-sensitively. Any
        // other value throws the loader's unknown-format error.
        String format = getOptions().floatFormat;
        if (format.equals("fpa")) {
            return new FpaFloatSupport();
        }
        if (format.equals("ieee754")) {
            return new Ieee754FloatSupport();
        }
        if (format.equals("mixed-endian")) {
            return new MixedEndianFloatSupport();
        }
        throw new LoaderErrors().unknownFloatFormat(format);
    }

    public byte getFormatVersion() {
        // Public defaults that subclasses may override: format version 10, start address 0, and
        // loading supported.
        return 10;
    }

    public long getStartAddress() {
        return 0L;
    }

    public boolean isLoadingSupported() {
        return true;
    }

    @SOAR2R.annotations.nullness.Nullable
    public int[] computeRefinementSizes(Code code) {
        // Returns null when the code needs no refinement. Otherwise the first size is one more
        // than the highest slot position, return slot included. The second size is the larger of
        // the reference-parameter count and 2 when the return slot holds a reference. Example:
        // slot positions 0, 1, 2 with return position 3 and one reference parameter give {4, 1},
        // or {4, 2} if the return is a reference.
        Member member = code.member;
        if (needsRefinement(code)) {
            int[] sizes = new int[2];
            int maxPosition = 0;
            for (Member.TypeSlot typeSlot : member.slots) {
                maxPosition = Math.max(maxPosition, typeSlot.position);
            }
            sizes[0] = 1 + Math.max(maxPosition, member.returnSlot.position);
            sizes[1] = Math.max(countReferenceParameters(code.member), member.returnSlot.isReference() ? 2 : 0);
            return sizes;
        }
        return null;
    }

    // Counts the reference slots among indexes 1 to count - 1
    private static int countReferences(Member member, int count) {
        int references = 0;
        int index = count;
        // The pre-decrement stops before index 0, so with count 3 only slots 2 and 1 are checked,
        // and a count of 0 or 1 gives 0.
        while (--index > 0) {
            if (member.slots[index].isReference()) {
                references++;
            }
        }
        return references;
    }

    private static int countReferenceParameters(Member member) {
        return countReferences(member, member.slots.length);
    }

    /**
     * Tells whether the given code belongs to a strict subclass of {@link #objectType} and is not an initializer.
     */
    private boolean needsRefinement(Code code) {
        MethodRef signature = code.member.getMethodRef();
        ClassRef owner = signature.getOwner();
        if (getLoadGraph().isSubclassOf(owner, objectType)) {
            if (!owner.equals(objectType) && !signature.isInitializer(getSymbolTable())) {
                return true;
            }
        }
        return false;
    }

    @SOAR2R.annotations.nullness.Nullable
    public int[] computeReducedLimits(Code code) {
        // When refinement applies, both limits from getLimits(true) are divided by four, with
        // floors of 2 and 3. Example: limits {20, 8} give {5, 3}, and limits {4, 4} give {2, 3}.
        if (needsRefinement(code)) {
            int[] limits = code.getLimits(true);
            int[] result = new int[2];
            result[0] = Math.max(2, limits[0] / 4);
            result[1] = Math.max(3, limits[1] / 4);
            return result;
        }
        return null;
    }

    public boolean requiresConversion(int from, int to) {
        // No conversion is needed for equal codes or for these exempt pairs: 10 to 4, 5, 8 or 9; 4
        // to 10 or 8; and 10 to 11 on little-endian targets only. Example: 10 to 11 returns true
        // on a big-endian target and false otherwise, while 3 to 7 returns true.
        if (from == 10 && (to == 4 || to == 8 || to == 9 || to == 5)) {
            return false;
        }
        if (from == 4 && (to == 10 || to == 8)) {
            return false;
        }
        if (!isBigEndian() && from == 10 && to == 11) {
            return false;
        }
        return to != from;
    }

    public boolean isBigEndian() {
        return getByteOrder() == ByteOrder.BIG_ENDIAN;
    }

    /**
     * All comparisons here use reference equality on byte arrays, so the method reference must
     * carry names interned in symbolTable.
     */
    public boolean isWellKnownMethod(MethodRef method) {
        // Checks in turn: the root class's notify, notifyAll and wait with the void signature, and
        // its getClass; then the thread class's currentThread; then loader-mapped methods and
        // built-in value methods.
        byte[] owner = method.getOwner().getInternalName();
        byte[] name = method.getName();
        byte[] descriptor = method.getDescriptor();
        SymbolTable symbols = symbolTable;
        if (owner == symbols.rootClassName) {
            if (name == symbols.notifyName && descriptor == symbols.voidSig) {
                return true;
            }
            if (name == symbols.notifyAllName && descriptor == symbols.voidSig) {
                return true;
            }
            if (name == symbols.waitName && descriptor == symbols.voidSig) {
                return true;
            }
            if (name == symbols.getClassName && descriptor == symbols.getClassDescriptor) {
                return true;
            }
        }
        if (owner == symbols.threadClassName && name == symbols.currentThreadName
                && descriptor == symbols.currentThreadDescriptor) {
            return true;
        }
        if (isLoaderMapped(method)) {
            return true;
        }
        if (isBuiltinMethod(method)) {
            return true;
        }
        return false;
    }

    public boolean isLoaderMapped(MethodRef method) {
        return loaderMap.contains(Signatures.of(method));
    }

    public boolean isBuiltinMethod(MethodRef method) {
        // Only methods owned by a subclass of objectType qualify. Each name must pair with its own
        // descriptor, for example intValue with the int signature, so intValue with the long
        // signature is rejected.
        if (!getLoadGraph().isSubclassOf(method.getOwner(), objectType)) {
            return false;
        }
        SymbolTable symbols = getSymbolTable();
        byte[] name = method.getName();
        byte[] descriptor = method.getDescriptor();
        return name == symbols.runName && descriptor == symbols.voidSig
                || name == symbols.booleanValueName && descriptor == symbols.booleanSig
                || name == symbols.byteValueName && descriptor == symbols.byteSig
                || name == symbols.charValueName && descriptor == symbols.charSig
                || name == symbols.shortValueName && descriptor == symbols.shortSig
                || name == symbols.intValueName && descriptor == symbols.intSig
                || name == symbols.longValueName && descriptor == symbols.longSig
                || name == symbols.floatValueName && descriptor == symbols.floatSig
                || name == symbols.doubleValueName && descriptor == symbols.doubleSig
                || name == symbols.referenceValueName && descriptor == symbols.objectSig;
    }

    protected void prelinkBootstrapMethods(LoaderSupport loaderSupport) {
        // Marks the root class's no-argument constructor and the boot class's run wrapper as
        // prelinked, and gives the wrapper return-type token 1. createDefinition writes these
        // values into native method headers, so this must run before any definition is built.
        Namespace namespace = Namespace.DEFAULT;
        loaderSupport.getMethodInfo(new MethodRef(new ClassRef(symbolTable.rootClassName, namespace),
                symbolTable.constructorName, symbolTable.voidSig, namespace)).prelinked = true;
        MethodInfo methodInfo = loaderSupport.getMethodInfo(new MethodRef(
                new ClassRef(symbolTable.bootClassName, namespace), symbolTable.runWrapperName,
                symbolTable.voidSig, namespace));
        methodInfo.prelinked = true;
        methodInfo.returnTypeToken = 1;
    }

    public LoaderMap getLoaderMap() {
        return loaderMap;
    }

    public String getDebugFileName(ClassDefinition definition) {
        // Example: with working directory w, the result is w/cache/<writer file name for the
        // class>.dbg, using the platform separator.
        return getCachePath(definition.getRef()) + ".dbg";
    }

    private String getCachePath(ClassRef ref) {
        return getCacheDirectory() + File.separator + getWriter().getFileName(ref);
    }

    private String getCacheDirectory() {
        String directory = getOptions().workingDirectory;
        return directory + File.separator + "cache";
    }

    public String getLoaderMapFileName() {
        // The suffix ".loadermap" is appended to the configured output name.
        return getOutputName() + ".loadermap";
    }

    public String getOutputName() {
        return getOptions().getOutputName();
    }

    protected void loadClinitDescriptors() {
        // Parses, in classpath order, every .clinitdesc file at the root of each entry. An
        // unreadable file is reported as fatal, but the loop still goes on to the remaining files.
        ClinitDescriptorParser parser = new ClinitDescriptorParser(this);
        for (ClasspathEntry entry : classpath) {
            // Top-level .clinitdesc files only
            for (String name : entry.list(new EntryFilter() {
                @Override
                public boolean accept(@SOAR2R.annotations.nullness.Nullable String name) {
                    assert name != null;
                    return name.indexOf('/') == -1 && name.endsWith(".clinitdesc");
                }
            })) {
                String path = entry.getPath(name);
                byte[] bytes = entry.read(name);
                if (bytes == null) {
                    getErrorHandler().fatal(new LoaderErrors().cannotRead(path));
                } else {
                    parser.parse(path, new ByteArrayInputStream(bytes));
                }
            }
        }
    }

    public Registry getRegistry() {
        return registry;
    }

    public LoadGraph getLoadGraph() {
        // Only valid after load has stored the graph from createLoadGraph. An earlier call fails
        // the assert when assertions are enabled and otherwise returns null.
        LoadGraph graph = this.loadGraph;
        assert graph != null;
        return graph;
    }

    public LoaderListener[] getListeners() {
        return listeners;
    }

    public MethodRef getEntryMethod() {
        // Builds new refs on each call: the root class's entry method with the string-to-void
        // signature, all in the default namespace.
        SymbolTable symbols = getSymbolTable();
        ClassRef owner = new ClassRef(symbols.rootClassName, Namespace.DEFAULT);
        return new MethodRef(owner, symbols.entryMethodName, symbols.stringVoidSig, Namespace.DEFAULT);
    }

    @SOAR2R.annotations.nullness.Nullable
    public byte[] readFile(String path) {
        // On failure the error is reported against the path and null is returned, so callers must
        // handle null.
        byte[] bytes = FileUtil.readBytes(path);
        if (bytes == null) {
            getErrorHandler().errorAt(path, new LoaderErrors().cannotRead(path));
        }
        return bytes;
    }

    public VmFactory getMicroVm() {
        return microVm;
    }

    public boolean hasSameNamedMember(LoadedClass loadedClass, Member member) {
        // Scans every other member, comparing name arrays by reference. It returns false for a
        // class whose only member is this one.
        Member[] members = loadedClass.members;
        int length = members.length;
        while (--length >= 0) {
            Member other = members[length];
            if (other != member && other.signature.getName() == member.signature.getName()) {
                return true;
            }
        }
        return false;
    }

    private void writeOutputFiles() {
        // Nothing is written when no dump directory is configured. Each resource name is decoded
        // into a path under that directory and missing parent directories are created. Any failure
        // while writing one file is reported as fatal before the loop moves on to the next.
        Resource[] resources = getLoadGraph().getDumpFiles();
        String directoryName = getOptions().getDumpDirectory();
        if (directoryName == null) {
            return;
        }
        File directory = new File(directoryName);
        for (Resource resource : resources) {
            File file = new File(directory, TextBuilder.decode(resource.getName()));
            file.getParentFile().mkdirs();
            try (FileOutputStream stream = new FileOutputStream(file)) {
                stream.write(resource.getContent().getBytes());
                stream.flush();
            } catch (Throwable e) {
                getErrorHandler().fatal(new LoaderErrors().cannotWrite(file.getAbsolutePath()));
            }
        }
    }

    /**
     * Tells whether {@code name} is {@code ancestor} or one of its known subclasses.
     */
    public boolean isAncestorOf(byte[] ancestor, byte[] name) {
        // Walks up a fixed built-in exception hierarchy by reference comparison. Throwable is the
        // top; exception and error sit under it, and runtime and checked exceptions under
        // exception. The listed runtime exceptions sit under runtime exception, array index out of
        // bounds under index out of bounds, virtual machine error under error, out of memory under
        // virtual machine error, and the checked subclass under checked exception. Any other name
        // throws AssertionError. Example: for runtime exception as ancestor and array index out of
        // bounds as name, the walk goes through index out of bounds to runtime exception, which
        // matches.
        if (ancestor == name) {
            return true;
        }
        if (name == symbolTable.throwableName) {
            return false;
        }
        if (name != symbolTable.runtimeExceptionName && name != symbolTable.checkedExceptionName) {
            if (name == symbolTable.exceptionName) {
                return isAncestorOf(ancestor, symbolTable.throwableName);
            }
            if (name == symbolTable.errorName) {
                return isAncestorOf(ancestor, symbolTable.throwableName);
            }
            if (name == symbolTable.arrayIndexOutOfBoundsName) {
                return isAncestorOf(ancestor, symbolTable.indexOutOfBoundsName);
            }
            if (name != symbolTable.arithmeticExceptionName && name != symbolTable.arrayStoreExceptionName
                    && name != symbolTable.classCastExceptionName
                    && name != symbolTable.negativeArraySizeExceptionName
                    && name != symbolTable.indexOutOfBoundsName && name != symbolTable.nullPointerExceptionName) {
                if (name == symbolTable.virtualMachineErrorName) {
                    return isAncestorOf(ancestor, symbolTable.errorName);
                }
                if (name == symbolTable.outOfMemoryErrorName) {
                    return isAncestorOf(ancestor, symbolTable.virtualMachineErrorName);
                }
                if (name == symbolTable.checkedExceptionSubclassName) {
                    return isAncestorOf(ancestor, symbolTable.checkedExceptionName);
                }
                throw new AssertionError();
            }
            return isAncestorOf(ancestor, symbolTable.runtimeExceptionName);
        }
        return isAncestorOf(ancestor, symbolTable.exceptionName);
    }

    public boolean canThrow(Member member, byte[] name) {
        // Names under runtime exception or error can always be thrown; any other name only when
        // one of the member's declared thrown types is its ancestor. Example: the
        // checked-exception subclass can be thrown only if the member declares it, checked
        // exception, exception or throwable.
        if (!isAncestorOf(symbolTable.runtimeExceptionName, name) && !isAncestorOf(symbolTable.errorName, name)) {
            for (ClassRef thrownType : member.thrownTypes) {
                if (isAncestorOf(thrownType.getInternalName(), name)) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    public ClassResolver getClassResolver() {
        return classResolver;
    }

    public Definition.CompiledCode compileCode(CodeCompiler compiler, Code code) {
        return compiler.compile(code);
    }

    /** Associated output instance */
    private final OutputWriter writer;
    /**
     * Set first in the constructor, because options, the error handler and logging all go through
     * it.
     */
    private final Host host;
    /**
     * Pool shared by the writer and the symbol table, and used for all interning in this class.
     */
    private final ByteArrayPool buffer;
    private final BufferFactory bufferFactory;
    /** Shared parsed lexicon */
    private final SymbolTable symbolTable;
    private final LoaderMap loaderMap;
    /** Output registry */
    private final Registry registry;
    /**
     * Null until load stores the graph from createLoadGraph; it is read through getLoadGraph.
     */
    @SOAR2R.annotations.nullness.Nullable private LoadGraph loadGraph;

    /// Cache and resources

    private final VmFactory microVm;

    private final FloatSupport floatSupport;

    /** Class resolver instance */
    private final ClassResolver classResolver;

    private final LoaderListener[] listeners;

    /**
     * Root type for the refinement and built-in method checks, built from the symbol table's
     * object type name in the default namespace.
     */
    protected final ClassRef objectType;

    /**
     * Unlike internClassName, this interns the name as given, without replacing dots.
     */
    public byte[] internName(String name) {
        // Example: "a.b" is interned as a.b with the dot kept, through the pool's apply, whose
        // result is cast to byte[].
        byte[] binaryName = TextBuilder.toBytes(name);
        return (byte[]) buffer.apply(binaryName);
    }

    public byte[] internBytes(byte[] bytes) {
        return (byte[]) buffer.apply(bytes);
    }

    @SOAR2R.annotations.nullness.Nullable
    public IBytecodeVerifier getBytecodeVerifier() {
        // Returns null when verification is disabled. Otherwise it uses the first provider that
        // ServiceLoader finds through the interface's own class loader, and a new ServiceLoader is
        // built on each call. With no provider, a LoaderException is thrown instead of returning
        // null.
        if (!getOptions().isBytecodeVerifierEnabled()) {
            return null;
        }
        ServiceLoader<IBytecodeVerifier> loader = ServiceLoader
                .load(IBytecodeVerifier.class, IBytecodeVerifier.class.getClassLoader());
        Iterator<IBytecodeVerifier> iterator = loader.iterator();
        if (iterator.hasNext()) {
            return iterator.next();
        }
        throw new LoaderException().create(82);
    }
}
