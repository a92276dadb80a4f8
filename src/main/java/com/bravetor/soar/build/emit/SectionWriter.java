package com.bravetor.soar.build.emit;

import com.bravetor.platform.DefaultPlatform;
import com.is2t.elf.SectionRef;
import com.is2t.elf.core.Linker;
import com.is2t.elf.sections.ElfSymbol;
import com.is2t.elf.sections.RelocationSection;
import com.is2t.elf.sections.Section;
import com.is2t.elf.sections.StringTableSection;
import com.is2t.elf.sections.SymbolTableSection;

import java.util.ArrayList;

/**
 * Collects the sections and symbols of an object file, with one string table of their names.
 */
public class SectionWriter {
    public final StringTableSection stringTable;
    public final SymbolTableSection symbolTable;
    private final ArrayList<Section> sections = new ArrayList<>();

    /**
     * @param linker
     *            the linker of the sections
     * @param layout
     *            the memory layout of the target; neither is read while sections are collected
     */
    public SectionWriter(DefaultPlatform targetPlatform, Linker linker, Object layout) {
        this.stringTable = new StringTableSection(targetPlatform.encodeChars(".strtab".toCharArray()));
        this.symbolTable = new SymbolTableSection(targetPlatform.encodeChars(".symtab".toCharArray()));
    }

    /** Adds a section and its name; the string table only gets its name, as it always comes last. */
    public void addSection(Section section) {
        stringTable.add(section.name);
        if (section != stringTable) {
            sections.add(section);
        }
    }

    /** Returns the added sections in order, then the string table. */
    public Section[] getSections() {
        Section[] all = sections.toArray(new Section[sections.size() + 1]);
        all[sections.size()] = stringTable;
        return all;
    }

    /** Puts the symbols in the symbol table and their names in the string table. */
    public void setSymbols(ElfSymbol[] symbols) {
        symbolTable.setSymbols(symbols);
        for (ElfSymbol symbol : symbols) {
            stringTable.add(symbol.name);
        }
    }

    /** Returns the REL section of the given section, or null if it has none. */
    public RelocationSection getRelocationSection(SectionRef target) {
        for (Section section : sections) {
            if (section instanceof RelocationSection && section.type == 9
                    && ((RelocationSection) section).target == target) {
                return (RelocationSection) section;
            }
        }
        return null;
    }
}
