/*
 * Exercises CodeBuilder with a fresh builder per test: blocks of bytes and relocations are
 * written, build produces the ELF file, and the tests check its section order, contents,
 * relocation entries and the symbols bound to sections. Other tests check symbol names for types,
 * descriptors and resources, symbols placed behind an anchor, and lookup of symbols that were
 * never created.
 */
package com.bravetor.soar.build.emit;

import static org.junit.Assert.*;

import com.bravetor.platform.DefaultPlatform;
import com.bravetor.soar.build.BuildEnvironment;
import com.bravetor.soar.build.names.QualifiedName;
import com.bravetor.soar.build.names.ResourceRef;
import com.bravetor.soar.loader.LoaderException;
import com.bravetor.soar.model.refs.Namespace;
import com.bravetor.soar.model.types.ArrayRef;
import com.bravetor.soar.model.types.ClassRef;
import com.bravetor.soar.model.types.MethodRef;
import com.bravetor.soar.symbols.TextBuilder;
import com.is2t.elf.sections.*;

import java.nio.charset.StandardCharsets;
import java.util.Set;

import org.junit.Test;

public class CodeBuilderTest {
    /**
     * Owner of the test methods and type symbols, also passed in the environment's class set.
     */
    private static final ClassRef OWNER = new ClassRef("a/B".getBytes(), Namespace.DEFAULT);

    private static CodeBuilder builder(String prefix, boolean extended) {
        // The prefix starts every symbol name (p_ in namesSymbols). The extended flag, set only in
        // bindsPlacedSymbolsToTheirAnchorAtBuild, makes text reference the static and cstring
        // symbols first.
        return new CodeBuilder(new BuildEnvironment(StandardCharsets.UTF_8,
                new DefaultPlatform(StandardCharsets.UTF_8), null, false, extended,
                new BuildEnvironment.Configuration(prefix), Set.of(OWNER))) {};
    }

    private static String name(ElfSymbol symbol) {
        return TextBuilder.decode(symbol.name);
    }

    @Test
    public void emitsABlockWithItsRelocationsIntoTheFile() {
        CodeBuilder builder = builder("", false);
        ElfSymbol method = builder.getMethodSymbol(new MethodRef(OWNER, "run".getBytes(), "()V".getBytes(), null));
        builder.beginBlock(CodeBuilder.TEXT_SECTION_NAME, 4, builder.getTextSymbol());
        builder.writeInt(0x11223344);
        builder.writePointer(method);
        // At position 8 the -4 points back to the pointer at offset 4, so this adds a second
        // relocation, with addend 12, on the same word.
        builder.addFixup(-4, method, 12);
        builder.endBlock(null);
        ElfFile file = builder.build();

        Section[] sections = file.sections;
        // The sections are the symbol table, text, REL, RELA and section names, in that order.
        assertEquals(5, sections.length);
        assertTrue(sections[0] instanceof SymbolTableSection);
        ProgBitsSection text = (ProgBitsSection) sections[1];
        assertEquals(".soar.text", TextBuilder.decode(text.name));
        // The int is stored low byte first, and the pointer bytes stay zero because its value
        // lives only in the relocations.
        assertArrayEquals(new byte[] { 0x44, 0x33, 0x22, 0x11, 0, 0, 0, 0 }, text.content);
        RelocationSection rel = (RelocationSection) sections[2];
        RelocationSection rela = (RelocationSection) sections[3];
        // ELF section types 9 and 4 are SHT_REL and SHT_RELA.
        assertEquals(9, rel.type);
        assertEquals(4, rela.type);
        assertSame(text, rel.target);
        assertEquals(".rel.soar.text", TextBuilder.decode(rel.name));
        assertEquals(1, rel.relocations.length);
        assertEquals(4, rel.relocations[0].offset);
        assertSame(method, rel.relocations[0].symbol);
        assertEquals(4, rela.relocations[0].offset);
        assertEquals(12, ((RelocationWithAddend) rela.relocations[0]).addend);
        assertSame(file.sectionNames, sections[4]);
        // ELF data encoding 1 is little endian, matching the byte order of the content checked
        // above.
        assertEquals(1, file.dataEncoding);

        ElfSymbol textSymbol = builder.getTextSymbol();
        assertSame(text, textSymbol.section);
        // Size 8 covers the 4-byte int and the 4-byte pointer.
        assertEquals(8, textSymbol.size);
        // Method symbols join M, owner, name and descriptor with dashes; the empty prefix adds
        // nothing.
        assertEquals("M-a/B-run-()V", name(method));
        assertArrayEquals(builder.getAllSymbols(), ((SymbolTableSection) sections[0]).symbols);
    }

    @Test
    public void nestedBlocksRaiseTheOuterAlignment() {
        CodeBuilder builder = builder("", false);
        ElfSymbol inner = builder.getStringSymbol("inner");
        builder.beginBlock(CodeBuilder.TEXT_SECTION_NAME, 4, builder.getTextSymbol());
        builder.writeInt(1);
        builder.beginBlock(CodeBuilder.TEXT_SECTION_NAME, 8, inner);
        builder.writeInt(2);
        builder.endBlock(null);
        builder.endBlock(null);
        ProgBitsSection section = (ProgBitsSection) builder.build().sections[1];
        // The outer block asked for 4, but the inner block's 8 raises the section alignment.
        assertEquals(8, section.alignment);
        // 4 bytes, then padding from 4 to 8 for the inner block, then its 4 bytes, give 12.
        assertEquals(12, section.content.length);
        assertEquals(8, inner.value);
        assertEquals(4, inner.size);
        assertSame(section, inner.section);
    }

    @Test
    public void namesSymbols() {
        CodeBuilder builder = builder("p_", false);
        // Two dimensions of type code 10 (int) give [[I. A class element gives [La/B;, and its
        // type code is not used.
        assertEquals("p_T-A-[[I", name(builder.getTypeSymbol(new ArrayRef(2, 10, null))));
        assertEquals("p_T-A-[La/B;", name(builder.getTypeSymbol(new ArrayRef(1, 0, OWNER))));
        assertEquals("p_T-L-a/B", name(builder.getTypeSymbol(OWNER)));
        assertSame(builder.getTypeSymbol(new ArrayRef(2, 10, null)), builder.getTypeSymbol(new ArrayRef(2, 10, null)));

        TextBuilder text = new TextBuilder();
        builder.appendDescriptorTypes(text, "(I[J)V".getBytes());
        // Descriptor types are joined by dashes. Each array dimension becomes A, a class becomes L
        // plus its name without the semicolon, and the return type comes last.
        assertEquals("I-AJ-V", text.toString());
        text = new TextBuilder();
        builder.appendDescriptorTypes(text, "([[La/B;Z)La/C;".getBytes());
        assertEquals("AALa/B-Z-La/C", text.toString());

        QualifiedName path = new QualifiedName(new QualifiedName("r_", "img".getBytes()), "logo.png".getBytes());
        ResourceRef resource = new ResourceRef(path);
        // The resource symbol joins the prefix, the rodata name, _resource_java_ and the qualified
        // name with underscores. The name bytes instead use dots and leave out r_.
        assertEquals("p__java_rodata_resource_java_r_img_logo.png", name(builder.getResourceSymbolFor(resource)));
        assertEquals(TextBuilder.decode(CodeBuilder.BRAVETOR_RESOURCE_PREFIX) + ".img.logo.png",
                TextBuilder.decode(builder.getResourceNameBytes(resource)));
    }

    @Test
    public void bindsPlacedSymbolsToTheirAnchorAtBuild() {
        CodeBuilder builder = builder("", true);
        ElfSymbol anchor = builder.getStringSymbol("pool");
        ElfSymbol first = builder.getStringSymbol("first");
        ElfSymbol second = builder.getStringSymbol("second");
        anchor.size = 8;
        first.size = 4;
        second.size = 4;
        builder.placeSymbol(first, anchor);
        builder.placeSymbol(second, anchor);
        // Placing grows the anchor by each placed size: 8 + 4 + 4 = 16.
        assertEquals(16, anchor.size);

        builder.beginBlock(CodeBuilder.TEXT_SECTION_NAME, 4, builder.getTextSymbol());
        builder.writeInt(0);
        builder.addDeferredSymbol(anchor);
        builder.endBlock(null);
        ElfFile file = builder.build();
        assertSame(anchor.section, first.section);
        assertSame(anchor.section, second.section);
        // Placed symbols follow the anchor's own 8 bytes in placement order, 4 bytes apart.
        assertEquals(12, first.value);
        assertEquals(16, second.value);
        // The extended runtime's end symbols are referenced first from the text section.
        Relocation[] relocations = ((RelocationSection) file.sections[2]).relocations;
        assertSame(builder.getStaticSymbol(), relocations[0].symbol);
        assertSame(builder.getCstringSymbol(), relocations[1].symbol);
        assertEquals(3, relocations.length);
    }

    @Test
    public void getExistingSymbolOfAnUnknownKeyThrowsCode31() {
        CodeBuilder builder = builder("", false);
        ArrayRef type = new ArrayRef(1, 10, null);
        ElfSymbol symbol = builder.getTypeSymbol(type);
        // Lookup works by key equality, so an equal new ArrayRef finds the symbol. A key never
        // given to getTypeSymbol raises error 31.
        assertSame(symbol, builder.getExistingSymbol(new ArrayRef(1, 10, null)));
        try {
            builder.getExistingSymbol(OWNER);
            fail();
        } catch (LoaderException expected) {
            assertEquals("Internal loader error 31", expected.getMessage());
        }
    }
}
