/*
 * Builds the set of classes reachable from the main class and links them for code generation.
 * computeClosure drives this: a breadth-first walk reads each named class through the loader's
 * class resolver, turns it into a LoadedClass with numbered members, and queues every class it
 * mentions. Once the walk ends, each class gets virtual table indexes and its static and native
 * member references. The lookup methods only see classes loaded so far. The resource, dump and
 * immutable readers scan classpath files on their own, apart from the walk.
 */
package com.bravetor.soar.loader.graph;

import com.bravetor.soar.loader.BaseLoader;
import com.bravetor.soar.loader.LoaderErrors;
import com.bravetor.soar.loader.extensions.ImmutableValue;
import com.bravetor.soar.model.Resource;
import com.bravetor.soar.model.constants.ImmutableRef;
import com.bravetor.soar.model.refs.Namespace;
import com.bravetor.soar.model.types.ClassRef;
import com.bravetor.soar.model.types.FieldRef;
import com.bravetor.soar.model.types.MethodRef;
import com.bravetor.soar.symbols.TextBuilder;

import com.is2t.classpath.ClasspathEntry;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;
import org.objectweb.asm.tree.AbstractInsnNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.FieldInsnNode;
import org.objectweb.asm.tree.FieldNode;
import org.objectweb.asm.tree.LdcInsnNode;
import org.objectweb.asm.tree.MethodInsnNode;
import org.objectweb.asm.tree.MethodNode;
import org.objectweb.asm.tree.MultiANewArrayInsnNode;
import org.objectweb.asm.tree.TryCatchBlockNode;
import org.objectweb.asm.tree.TypeInsnNode;

import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The classes read from the classpath: the closure of the main class, linked together.
 * <p>
 * Top-level files of the classpath ending in {@code .immutables} declare immutable values, one
 * {@code name=value} a line ({@code mutable name=value} for a mutable one, {@code #} for a
 * comment). Top-level files ending in {@code .resources.list} name, one a line, the resources to
 * embed.
 */
public class LoadGraph {
    private final BaseLoader loader;
    /**
     * read fills both maps together, so they share keys and insertion order, and each loaded class
     * keeps its parsed node for linking.
     */
    private final Map<ClassRef, LoadedClass> classes = new LinkedHashMap<>();
    private final Map<ClassRef, ClassNode> nodes = new LinkedHashMap<>();
    private final Set<String> pending = new LinkedHashSet<>();
    /**
     * Names the resolver could not supply, so a missing class is reported once, however many
     * classes mention it.
     */
    private final Set<String> missing = new LinkedHashSet<>();
    private final List<ImmutableRef> immutables = new ArrayList<>();
    /**
     * Ids continue across classes in load order, fields before methods within a class, so no two
     * members of the graph share an id.
     */
    private int nextId;

    public LoadGraph(BaseLoader loader) {
        this.loader = loader;
    }

    /** Records the main class, the start of the closure. */
    public void addMainClass(ClassRef ref) {
        pending.add(TextBuilder.decode(ref.getInternalName()));
    }

    /** Records the immutables linked into the graph. */
    public void addImmutable(ImmutableRef immutable) {
        immutables.add(immutable);
    }

    public List<ImmutableRef> getImmutables() {
        return immutables;
    }

    /**
     * Loads every class reachable from the main class through super classes, interfaces, member
     * descriptors and the classes that the code references, then links them. A class missing
     * from the classpath is reported as an error.
     */
    public void computeClosure() {
        // A name that is already loaded or already known to be missing is skipped, so a name
        // queued more than once costs only a lookup.
        ArrayDeque<String> queue = new ArrayDeque<>(pending);
        while (!queue.isEmpty()) {
            String name = queue.poll();
            if (classes.containsKey(classRef(name)) || missing.contains(name)) {
                continue;
            }
            ClassNode node = read(name);
            if (node == null) {
                missing.add(name);
                // The walk goes on after an error, so every missing class is reported in the same
                // pass.
                loader.getErrorHandler().error(new LoaderErrors().classNotFound(name.replace('/', '.')));
                continue;
            }
            for (String reference : referencedClasses(node)) {
                queue.add(reference);
            }
        }
        // Linking waits for the walk to finish, so super classes and referenced members are loaded
        // first. A class whose super class is missing builds its table from its own methods only.
        for (LoadedClass loaded : classes.values()) {
            computeVtable(loaded);
            linkCode(loaded, nodes.get(loaded.ref));
        }
    }

    private ClassNode read(String name) {
        byte[] bytes = loader.getClassResolver().read(name);
        if (bytes == null) {
            return null;
        }
        ClassNode node = new ClassNode();
        // SKIP_FRAMES leaves no FrameNode in the method instructions.
        new ClassReader(bytes).accept(node, ClassReader.SKIP_FRAMES);
        ClassRef ref = classRef(node.name);
        List<Member> members = new ArrayList<>();
        // Field members carry no method node and keep their constant value, if any. Method members
        // carry their node and their declared exceptions.
        for (FieldNode field : node.fields) {
            members.add(new Member(new FieldRef(ref, intern(field.name), intern(field.desc), field.access), nextId++,
                    field.access, new ClassRef[0], null, field.value));
        }
        for (MethodNode method : node.methods) {
            ClassRef[] thrown = new ClassRef[method.exceptions.size()];
            for (int i = 0; i < thrown.length; i++) {
                thrown[i] = classRef(method.exceptions.get(i));
            }
            members.add(new Member(new MethodRef(ref, intern(method.name), intern(method.desc), Namespace.DEFAULT),
                    nextId++, method.access, thrown, method, null));
        }
        ClassRef[] interfaces = new ClassRef[node.interfaces.size()];
        for (int i = 0; i < interfaces.length; i++) {
            interfaces[i] = classRef(node.interfaces.get(i));
        }
        // A class with no super name gets a null superRef, which ends the super class walks in
        // findMember, isSubclassOf and computeVtable.
        classes.put(ref, new LoadedClass(ref, node.superName == null ? null : classRef(node.superName), interfaces,
                node.access, node.sourceFile, members.toArray(new Member[members.size()]),
                new Resource(TextBuilder.toBytes(name + ".class"), null)));
        nodes.put(ref, node);
        return node;
    }

    private static Set<String> referencedClasses(ClassNode node) {
        Set<String> names = new LinkedHashSet<>();
        if (node.superName != null) {
            names.add(node.superName);
        }
        names.addAll(node.interfaces);
        for (FieldNode field : node.fields) {
            addType(names, Type.getType(field.desc));
        }
        for (MethodNode method : node.methods) {
            addType(names, Type.getType(method.desc));
            names.addAll(method.exceptions);
            for (TryCatchBlockNode block : method.tryCatchBlocks) {
                if (block.type != null) {
                    names.add(block.type);
                }
            }
            for (AbstractInsnNode instruction : method.instructions) {
                // Type.getObjectType also accepts an array descriptor, so a desc of
                // [Ljava/lang/String; leads addType to java/lang/String.
                if (instruction instanceof TypeInsnNode) {
                    addType(names, Type.getObjectType(((TypeInsnNode) instruction).desc));
                } else if (instruction instanceof FieldInsnNode) {
                    addType(names, Type.getObjectType(((FieldInsnNode) instruction).owner));
                    addType(names, Type.getType(((FieldInsnNode) instruction).desc));
                } else if (instruction instanceof MethodInsnNode) {
                    addType(names, Type.getObjectType(((MethodInsnNode) instruction).owner));
                    addType(names, Type.getType(((MethodInsnNode) instruction).desc));
                } else if (instruction instanceof LdcInsnNode && ((LdcInsnNode) instruction).cst instanceof Type) {
                    addType(names, (Type) ((LdcInsnNode) instruction).cst);
                } else if (instruction instanceof MultiANewArrayInsnNode) {
                    addType(names, Type.getType(((MultiANewArrayInsnNode) instruction).desc));
                }
            }
        }
        return names;
    }

    /**
     * Reduces a type to the classes it names: (Ljava/util/List;[I)Ljava/lang/String; yields
     * java/util/List and java/lang/String, and the int array adds nothing.
     */
    private static void addType(Set<String> names, Type type) {
        switch (type.getSort()) {
        case Type.METHOD:
            for (Type argument : type.getArgumentTypes()) {
                addType(names, argument);
            }
            addType(names, type.getReturnType());
            break;
        case Type.ARRAY:
            addType(names, type.getElementType());
            break;
        case Type.OBJECT:
            names.add(type.getInternalName());
            break;
        default:
            // A primitive type references no class
        }
    }

    /** Gives each virtual method the index of the method it overrides, or the next free one. */
    private List<Member> computeVtable(LoadedClass loaded) {
        List<Member> table = new ArrayList<>();
        LoadedClass parent = loaded.superRef == null ? null : classes.get(loaded.superRef);
        // Interfaces neither inherit a table nor add to one, so an interface's table is always
        // empty.
        if (parent != null && !loaded.isInterface()) {
            table.addAll(computeVtable(parent));
        }
        for (Member member : loaded.members) {
            // Static methods, private methods and names starting with '<' (constructors and the
            // class initializer) take no slot.
            if (!member.isMethod() || member.isStatic() || (member.access & Opcodes.ACC_PRIVATE) != 0
                    || loaded.isInterface() || member.signature.getName()[0] == '<') {
                continue;
            }
            // The method starts at the next free index, then the inherited entries are searched
            // for a name and descriptor equal by identity. The search does not stop at a match, so
            // the last match wins. With inherited [a, b], an override of b takes 1 and replaces
            // it, and a new method c takes 2 and is appended.
            member.vtableIndex = table.size();
            for (int i = 0; i < table.size(); i++) {
                Member inherited = table.get(i);
                if (inherited.signature.getName() == member.signature.getName()
                        && inherited.signature.getDescriptor() == member.signature.getDescriptor()) {
                    member.vtableIndex = i;
                }
            }
            if (member.vtableIndex == table.size()) {
                table.add(member);
            } else {
                table.set(member.vtableIndex, member);
            }
        }
        return table;
    }

    /** Resolves the members that the code of a class uses into its static and native references. */
    private void linkCode(LoadedClass loaded, ClassNode node) {
        // The map gives one MemberRef per target, shared by both sets, so a native static member
        // appears in each. The sets keep the order of first use and drop repeats.
        Set<MemberRef> staticRefs = new LinkedHashSet<>();
        Set<MemberRef> nativeRefs = new LinkedHashSet<>();
        Map<Member, MemberRef> refs = new LinkedHashMap<>();
        for (MethodNode method : node.methods) {
            for (AbstractInsnNode instruction : method.instructions) {
                Member target = null;
                if (instruction instanceof FieldInsnNode) {
                    FieldInsnNode field = (FieldInsnNode) instruction;
                    target = findMember(classRef(field.owner), intern(field.name), intern(field.desc));
                } else if (instruction instanceof MethodInsnNode) {
                    MethodInsnNode call = (MethodInsnNode) instruction;
                    target = findMember(classRef(call.owner), intern(call.name), intern(call.desc));
                }
                // An instruction whose member is not in the loaded classes resolves to null and is
                // left out.
                if (target != null) {
                    MemberRef ref = refs.computeIfAbsent(target, MemberRef::new);
                    if (target.isStatic()) {
                        staticRefs.add(ref);
                    }
                    if (target.isNative()) {
                        nativeRefs.add(ref);
                    }
                }
            }
        }
        loaded.staticRefs = staticRefs.toArray(new MemberRef[staticRefs.size()]);
        loaded.nativeRefs = nativeRefs.toArray(new MemberRef[nativeRefs.size()]);
    }

    /** Finds a member in a class, its super classes, then its interfaces; null when none has it. */
    public Member findMember(ClassRef owner, byte[] name, byte[] descriptor) {
        // An unknown owner gives null, which also stops the recursion at a class outside the
        // closure.
        LoadedClass loaded = classes.get(owner);
        if (loaded == null) {
            return null;
        }
        for (Member member : loaded.members) {
            // Names and descriptors compare by identity, so callers must pass arrays from
            // internName.
            if (member.signature.getName() == name && member.signature.getDescriptor() == descriptor) {
                return member;
            }
        }
        // After its own members, a class's super class chain is searched (each level also trying
        // its own interfaces), then this class's interfaces in declared order; the first match
        // wins.
        Member found = loaded.superRef == null ? null : findMember(loaded.superRef, name, descriptor);
        for (int i = 0; found == null && i < loaded.interfaces.length; i++) {
            found = findMember(loaded.interfaces[i], name, descriptor);
        }
        return found;
    }

    private byte[] intern(String text) {
        return loader.internName(text);
    }

    /** Returns the reference to a class given by its internal name, interned. */
    public ClassRef classRef(String internalName) {
        return new ClassRef(intern(internalName), Namespace.DEFAULT);
    }

    public LoadedClass[] getClasses() {
        return classes.values().toArray(new LoadedClass[classes.size()]);
    }

    public LoadedClass getClass(ClassRef ref) {
        return classes.get(ref);
    }

    /** Tells whether sub is sup or one of its loaded subclasses. */
    public boolean isSubclassOf(ClassRef sub, ClassRef sup) {
        // Only super classes are followed, not interfaces, and a class outside the graph ends the
        // walk with false.
        for (ClassRef ref = sub; ref != null;) {
            if (ref.equals(sup)) {
                return true;
            }
            LoadedClass loaded = classes.get(ref);
            ref = loaded == null ? null : loaded.superRef;
        }
        return false;
    }

    /** Returns the loaded classes whose super class is the given one. */
    public ClassRef[] getSubclasses(ClassRef ref) {
        // Returns direct subclasses only, in load order, by scanning every class on each call.
        List<ClassRef> result = new ArrayList<>();
        for (LoadedClass loaded : classes.values()) {
            if (ref.equals(loaded.superRef)) {
                result.add(loaded.ref);
            }
        }
        return result.toArray(new ClassRef[result.size()]);
    }

    /** Returns the loaded classes and interfaces that name the given interface among theirs. */
    public ClassRef[] getImplementations(ClassRef ref) {
        // Only direct declarations count; a class that gets the interface through its super class
        // or a super interface is not listed.
        List<ClassRef> result = new ArrayList<>();
        for (LoadedClass loaded : classes.values()) {
            if (Arrays.asList(loaded.interfaces).contains(ref)) {
                result.add(loaded.ref);
            }
        }
        return result.toArray(new ClassRef[result.size()]);
    }

    /** A method is exported when it and its class are public. */
    public boolean isExported(MethodRef method) {
        LoadedClass loaded = classes.get(method.getOwner());
        Member member = loaded == null ? null : findMember(method.getOwner(), method.getName(), method.getDescriptor());
        // ACC_PUBLIC must be set in both the class flags and the member's access. The member may
        // be inherited, but the class flags tested belong to the owner named in the reference.
        return member != null && (loaded.flags & member.access & Opcodes.ACC_PUBLIC) != 0;
    }

    /** Returns the resources named by the top-level {@code .resources.list} files. */
    public Resource[] getResources() {
        List<Resource> result = new ArrayList<>();
        // Each listed path is taken from the first classpath entry that holds it; a path that no
        // entry holds is dropped without an error.
        for (String[] line : readLists(".resources.list")) {
            for (ClasspathEntry entry : loader.getClasspath()) {
                byte[] content = entry.read(line[0]);
                if (content != null) {
                    result.add(new Resource(TextBuilder.toBytes(line[0]), new String(content, StandardCharsets.UTF_8)));
                    break;
                }
            }
        }
        return result.toArray(new Resource[result.size()]);
    }

    /** Returns one text file a loaded class, named after it, listing its super class and members. */
    public Resource[] getDumpFiles() {
        List<Resource> result = new ArrayList<>();
        for (LoadedClass loaded : classes.values()) {
            // String concatenation writes null for a class with no super class.
            StringBuilder text = new StringBuilder(loaded.ref + " extends " + loaded.superRef + "\n");
            for (Member member : loaded.members) {
                text.append(member).append('\n');
            }
            result.add(new Resource(TextBuilder.toBytes(loaded.ref + ".txt"), text.toString()));
        }
        return result.toArray(new Resource[result.size()]);
    }

    /** Returns the values declared by the top-level {@code .immutables} files. */
    public ImmutableValue[] getImmutableValues() {
        List<ImmutableValue> result = new ArrayList<>();
        for (String[] line : readLists(".immutables")) {
            // Only the first '=' splits the line, so a value may contain '='. A line without one
            // is reported against its file and skipped.
            int equals = line[0].indexOf('=');
            if (equals < 0) {
                loader.getErrorHandler().errorAt(line[1], new LoaderErrors().malformedFile(line[1]));
                continue;
            }
            String name = line[0].substring(0, equals).trim();
            // The 8 characters of "mutable " are cut from the trimmed name, so "mutable speed = 3"
            // gives the name speed, the value 3, and mutable true.
            boolean mutable = name.startsWith("mutable ");
            result.add(new ImmutableValue(mutable ? name.substring(8).trim() : name,
                    line[0].substring(equals + 1).trim(), mutable));
        }
        return result.toArray(new ImmutableValue[result.size()]);
    }

    /** Returns the lines of the top-level files with the given suffix, each with its file's path. */
    private List<String[]> readLists(String suffix) {
        List<String[]> lines = new ArrayList<>();
        for (ClasspathEntry entry : loader.getClasspath()) {
            // Only top-level names (no '/') ending in the suffix are read, entries in classpath
            // order and names in the order each entry lists them.
            for (String name : entry.list(file -> file.indexOf('/') == -1 && file.endsWith(suffix))) {
                // Lines are split on LF, and trim also drops a trailing CR. Lines that are blank
                // or start with '#' after trimming are skipped.
                for (String line : new String(entry.read(name), StandardCharsets.UTF_8).split("\n")) {
                    if (!line.trim().isEmpty() && !line.trim().startsWith("#")) {
                        // Each kept line carries its file's path, which getImmutableValues uses
                        // when it reports an error.
                        lines.add(new String[] { line.trim(), entry.getPath(name) });
                    }
                }
            }
        }
        return lines;
    }
}
