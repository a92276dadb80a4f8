package com.bravetor.soar.build.emit;

import SOAR2R.annotations.nullness.Nullable;
import SOAR2R.runtime.text.Identifier;

import com.is2t.elf.sections.ProgBitsSection;
import com.is2t.elf.sections.Section;
import com.is2t.elf.sections.ElfSymbol;
import com.is2t.elf.sections.NoBitsSection;
import com.is2t.elf.core.IntValue;
import com.bravetor.soar.build.refs.MemberRef;
import com.bravetor.soar.build.BuildEnvironment;
import com.bravetor.soar.build.ClassLoadException;
import com.bravetor.soar.model.types.ClassRef;
import com.bravetor.soar.model.types.TypeRef;
import com.bravetor.soar.symbols.AlignUtil;
import com.bravetor.soar.symbols.TextBuilder;
import com.bravetor.soar.loader.flags.AccessFlags;
import com.bravetor.soar.loader.LoaderException;
import com.bravetor.soar.loader.buffer.ByteCodeBuffer;

import ist.microjvm.SymbolNames;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Builds an object file from emitted blocks, symbols and relocations.
 */
public abstract class CodeBuilder
    implements SymbolNames
{
  /** Signature marker tags. */
  private static final char SIG_VOID = 'V';
  private static final char SIG_INT = 'I';
  private static final char SIG_STATIC = 'S';
  private static final char SIG_METHOD = 'M';
  private static final char SIG_HANDLE = 'H';
  private static final char SIG_SEPARATOR = '-';
  private static final char SIG_TYPE = 'T';
  private static final char SIG_ARRAY = 'A';
  private static final char SIG_CLASS = 'L';

  protected static final int DEFAULT_FLAGS = 0x2100;

  private static final String JAVA_PREFIX = "_java_";

  private static final String RESOURCE_PREFIX = "_java_rodata_resource";

  private static final String IMMUTABLE_PREFIX = "_java_rodata_immutable_";
  private static final byte[] FIRST_SECTION_NAME = FIRST_SECTION.toString().getBytes();
  private static final byte[] SECOND_SECTION_NAME = SECOND_SECTION.toString().getBytes();
  private static final byte[] THIRD_SECTION_NAME = THIRD_SECTION.toString().getBytes();
  private static final byte[] FOURTH_SECTION_NAME = FOURTH_SECTION.toString().getBytes();
  private static final byte[] FIFTH_SECTION_NAME = FIFTH_SECTION.toString().getBytes();
  private static final byte[] SIXTH_SECTION_NAME = SIXTH_SECTION.toString().getBytes();
  private static final byte[] SELECTOR_SECTION_NAME =
      {
          '.', 'd', 'e', 'b', 'u', 'g', '.', 's', 'o', 'a', 'r', '.', 's', 'e', 'l', 'e',
          'c', 't', 'o', 'r'
      };

  public static final byte[] TYPES_SECTION_NAME =
      {
          '.', 's', 'o', 'a', 'r', '.', 'r', 'u', 'n', 't', 'i', 'm', 'e', '.', 't', 'y', 'p', 'e', 's'
      };
  public static final byte[] TEXT_SECTION_NAME =
      {
          '.', 's', 'o', 'a', 'r', '.', 't', 'e', 'x', 't'
      };
  public static final byte[] RUNTIME_SECTION_NAME =
      {
          '.', 's', 'o', 'a', 'r', '.', 'r', 'u', 'n', 't', 'i', 'm', 'e'
      };
  public static final byte[] CLASSNAMES_SECTION_NAME =
      {
          '.', 's', 'o', 'a', 'r', '.', 'r', 'o', 'd', 'a', 't', 'a', '.',
          'c', 'l', 'a', 's', 's', 'n', 'a', 'm', 'e', 's'
      };
  public static final byte[] RESOURCENAMES_SECTION_NAME =
      {
          '.', 's', 'o', 'a', 'r', '.', 'r', 'o', 'd', 'a', 't', 'a', '.',
          'r', 'e', 's', 'o', 'u', 'r', 'c', 'e', 'n', 'a', 'm', 'e', 's'
      };
  public static final byte[] PACKAGENAMES_SECTION_NAME =
      {
          '.', 's', 'o', 'a', 'r', '.', 'r', 'o', 'd', 'a', 't', 'a', '.',
          'p', 'a', 'c', 'k', 'a', 'g', 'e', 'n', 'a', 'm', 'e', 's'
      };
  public static final byte[] PROPERTIES_SECTION_NAME =
      {
          '.', 's', 'o', 'a', 'r', '.', 'r', 'o', 'd', 'a', 't', 'a', '.',
          'p', 'r', 'o', 'p', 'e', 'r', 't', 'i', 'e', 's'
      };
  public static final byte[] INTERNSYMBOL_SECTION_NAME =
      {
          '.', 's', 'o', 'a', 'r', '.', 'r', 'o', 'd', 'a', 't', 'a', '.',
          'i', 'n', 't', 'e', 'r', 'n', 'S', 'y', 'm', 'b', 'o', 'l'
      };
  public static final byte[] BRAVETOR_RESOURCE_PREFIX =
      {
          '.', 'r', 'o', 'd', 'a', 't', 'a', '.', 'm', 'i', 'c', 'r', 'o', 'e', 'j', '.', 'r', 'e', 's', 'o', 'u', 'r', 'c', 'e'
      };
  public static final byte[] BRAVETOR_RESOURCES_NAME =
      {
          '.', 'r', 'o', 'd', 'a', 't', 'a', '.', 'm', 'i', 'c', 'r', 'o', 'e', 'j', '.', 'r', 'e', 's', 'o', 'u', 'r', 'c', 'e', 's'
      };

  public static final byte[] IMMUTABLE_SECTION_NAME =
      {
          '.', 's', 'o', 'a', 'r', '.', 'r', 'o', 'd', 'a', 't', 'a', '.', 'i', 'm', 'm',
          'u', 't', 'a', 'b', 'l', 'e'
      };
  public static final byte[] RODATA_SECTION_NAME =
      {
          '.', 's', 'o', 'a', 'r', '.', 'r', 'o', 'd', 'a', 't', 'a'
      };
  public static final byte[] HEADER_SECTION_NAME =
      {
          '.', 's', 'o', 'a', 'r', '.', 'r', 'u', 'n', 't', 'i', 'm', 'e', '.', 'h', 'e', 'a', 'd', 'e', 'r'
      };
  public static final int PRIMITIVE_WORD_SIZE = 4;
  public static final int BYTE_SIZE = 1;
  public static final int SHORT_SIZE = 2;
  public static final int INT_SIZE = 4;
  public static final int LONG_SIZE = 8;
  protected final ArrayList<com.is2t.elf.sections.Relocation> relocations;
  protected final ArrayList<com.is2t.elf.sections.RelocationWithAddend> fixups;
  protected final ArrayList<ElfSymbol> deferredSymbols;
  protected ByteCodeBuffer buffer;
  protected int offset;
  protected int highWaterMark;
  protected ArrayList<PendingBlock> blockStack;
  protected final ElfSymbol textSymbol;
  protected final ElfSymbol runtimeTypesSymbol;
  protected final ElfSymbol runtimeSymbol;
  protected final ElfSymbol vtableSymbol;
  protected final ElfSymbol fieldTableSymbol;
  protected final ElfSymbol staticSymbol;
  protected final ElfSymbol cstringSymbol;
  protected final ElfSymbol immutablePlaceholder;
  protected final ElfSymbol flagSymbol;
  protected final ElfSymbol codeSymbol;
  protected final ElfSymbol classNameSymbol;
  protected final ElfSymbol resourceNameSymbol;
  protected final ElfSymbol selectorSymbol;
  protected final ElfSymbol debugSymbol;
  protected final ElfSymbol hashSymbol;
  protected final ElfSymbol packageSymbol;
  protected final ElfSymbol propertiesSymbol;
  protected final ElfSymbol endSymbol;
  protected final ElfSymbol lazySymbol;
  protected final ElfSymbol zeroSymbol;
  protected final ElfSymbol finalSymbol;
  protected final ElfSymbol resourceSymbol;
  protected final ElfSymbol internSymbol;
  protected final ElfSymbol rodataSymbol;
  protected final ElfSymbol immutableSymbol;
  protected final ElfSymbol headerSymbol;
  protected final ElfSymbol typesSymbol;
  protected final ElfSymbol classNamesSymbol;
  protected final ElfSymbol runtimeNameSymbol;
  protected final ElfSymbol stringTypeSymbol;
  protected final ElfSymbol objectSymbol;
  protected final ElfSymbol nullSymbol;
  protected final ElfSymbol arraySymbol;
  protected final ElfSymbol integerSymbol;
  protected final ElfSymbol longSymbol;
  protected final ElfSymbol floatSymbol;
  protected final ElfSymbol doubleSymbol;
  protected final ElfSymbol charSymbol;
  protected final ElfSymbol booleanSymbol;
  protected final ElfSymbol byteSymbol;
  protected final ElfSymbol shortSymbol;
  protected final HashMap<Object, ElfSymbol> symbolCache;
  protected final HashMap<String, ElfSymbol> stringSymbolCache;
  protected final HashMap<com.bravetor.soar.model.Definition, ElfSymbol> methodSymbolCache;
  protected final ArrayList<ElfSymbol> allSymbols;
  protected final ArrayList<ElfSymbol> endSymbols;
  protected final BuildEnvironment env;
  protected final com.bravetor.platform.Platform platform;

  protected final com.is2t.elf.core.Linker linker;
  protected final SectionWriter emitter;
  protected final HashMap<byte[], RelocationGroup> relocationGroups;

  /**
   * Creates a code builder for the given build environment.
   * 
   * @param env
   *            the build environment
   */
  public CodeBuilder(BuildEnvironment env)
  {
    this.env = env;
    this.platform = new com.bravetor.platform.DefaultPlatform(env.getPlatformConfig());
    this.linker = new com.is2t.elf.core.Linker(this.platform);
    this.emitter = new SectionWriter(env.getTargetPlatform(), this.linker, env.getLayout());
    this.relocations = new ArrayList();
    this.fixups = new ArrayList();
    this.deferredSymbols = new ArrayList();
    // Initial capacity is 50 * 1024 = 51200 bytes; writes grow it through ensureSize.
    this.buffer = new ByteCodeBuffer(50 * 1024, env.isBigEndian());
    this.blockStack = new ArrayList();
    this.symbolCache = new HashMap();
    this.stringSymbolCache = new HashMap();
    this.methodSymbolCache = new HashMap();
    // The string table and symbol table are added before any block section, so they precede every
    // section created by closeBlock.
    emitNode(this.emitter.stringTable);
    emitNode(this.emitter.symbolTable);
    this.allSymbols = new ArrayList();
    this.endSymbols = new ArrayList();
    // Created before any named symbol, so it is the first entry of allSymbols and therefore of the
    // array handed to the emitter in build().
    getStringSymbol("");
    this.textSymbol = getStringSymbol(TEXT_SYMBOL.toString());
    this.runtimeTypesSymbol = getSymbol(RUNTIME_TYPES_SYMBOL);
    this.runtimeSymbol = getSymbol(RUNTIME_SYMBOL);
    this.classNameSymbol = getSymbol(CLASS_NAME_SYMBOL);
    this.resourceNameSymbol = getSymbol(RESOURCE_NAME_SYMBOL);
    this.selectorSymbol = getStringSymbol(SELECTOR_SYMBOL.toString());
    this.debugSymbol = getStringSymbol(DEBUG_SYMBOL.toString());
    this.hashSymbol = getStringSymbol(HASH_SYMBOL.toString());
    this.packageSymbol = getStringSymbol(PACKAGE_SYMBOL.toString());
    this.propertiesSymbol = getStringSymbol(PROPERTIES_SYMBOL.toString());
    this.resourceSymbol = getSymbol(RESOURCE_SYMBOL);
    this.internSymbol = getSymbol(INTERN_SYMBOL);
    this.rodataSymbol = getSymbol(RODATA_SYMBOL);
    this.immutableSymbol = getSymbol(IMMUTABLE_SYMBOL);
    this.headerSymbol = getSymbol(HEADER_SYMBOL);
    this.typesSymbol = getSymbol(TYPES_SYMBOL);
    this.classNamesSymbol = getSymbol(CLASS_NAMES_SYMBOL);
    this.runtimeNameSymbol = getSymbol(RUNTIME_NAME_SYMBOL);
    this.nullSymbol = getStringSymbol(SymbolNames.NULL_SYMBOL.toString());
    this.arraySymbol = getStringSymbol(SymbolNames.ARRAY_SYMBOL.toString());
    this.integerSymbol = getStringSymbol(baseSymbolName(FIRST_SECTION_NAME));
    this.longSymbol = getStringSymbol(limitSymbolName(FIRST_SECTION_NAME));
    this.floatSymbol = getStringSymbol(baseSymbolName(SECOND_SECTION_NAME));
    this.doubleSymbol = getStringSymbol(limitSymbolName(SECOND_SECTION_NAME));
    this.charSymbol = getStringSymbol(baseSymbolName(THIRD_SECTION_NAME));
    this.booleanSymbol = getStringSymbol(limitSymbolName(THIRD_SECTION_NAME));
    this.byteSymbol = getStringSymbol(baseSymbolName(FOURTH_SECTION_NAME));
    this.shortSymbol = getStringSymbol(limitSymbolName(FOURTH_SECTION_NAME));
    this.vtableSymbol = getSymbol(VTABLE_SYMBOL);
    this.fieldTableSymbol = getSymbol(FIELD_TABLE_SYMBOL);
    this.staticSymbol = getSymbol(STATIC_SYMBOL);
    this.cstringSymbol = getSymbol(CSTRING_SYMBOL);
    this.flagSymbol = getSymbol(FLAG_SYMBOL);
    this.codeSymbol = getSymbol(CODE_SYMBOL);
    // Only the extended runtime gets named end, lazy, zero, final and placeholder symbols and
    // registers the end symbols. Otherwise these fields hold unnamed absolute symbols, so the
    // getters never return null and endSymbols stays empty.
    if (env.isExtendedRuntime())
    {
      this.stringTypeSymbol = getStringSymbol(baseSymbolName(FIFTH_SECTION_NAME));
      this.objectSymbol = getStringSymbol(limitSymbolName(FIFTH_SECTION_NAME));
      this.immutablePlaceholder = getSymbol(IMMUTABLE_PLACEHOLDER_SYMBOL);
      this.endSymbol = getSymbol(END_SYMBOL);
      this.lazySymbol = getSymbol(LAZY_SYMBOL);
      addEndSymbol(this.staticSymbol);
      addEndSymbol(this.cstringSymbol);
      addEndSymbol(this.immutablePlaceholder);
      this.zeroSymbol = getSymbol(ZERO_SYMBOL);
      this.finalSymbol = getSymbol(FINAL_SYMBOL);
    }
    else
    {
      // Without the extended runtime these two come from named identifiers instead of the base and
      // limit names of the fifth section.
      this.stringTypeSymbol = getSymbol(SymbolNames.STRING_TYPE_SYMBOL);
      this.objectSymbol = getSymbol(SymbolNames.OBJECT_SYMBOL);
      this.immutablePlaceholder = createEmptySymbol();
      this.endSymbol = createEmptySymbol();
      this.lazySymbol = createEmptySymbol();
      this.zeroSymbol = createEmptySymbol();
      this.finalSymbol = createEmptySymbol();
    }
    this.relocationGroups = new HashMap();
  }

  /**
   * Registers a symbol to be referenced from the relocations of the text
   * section.
   * 
   * @param symbol
   *            the symbol to register
   */
  public void addEndSymbol(ElfSymbol symbol)
  {
    this.endSymbols.add(symbol);
  }

  /**
   * Returns the symbols registered with {@link #addEndSymbol(ElfSymbol)}.
   * 
   * @return an array of the registered symbols
   */
  public ElfSymbol[] getEndSymbols()
  {
    // Returns a copy, so later addEndSymbol calls do not change it.
    return this.endSymbols.toArray(new ElfSymbol[this.endSymbols.size()]);
  }

  /**
   * Begins an emitted block at the current offset, aligned first.
   * 
   * @param blockName
   *            the name of the section created for the block
   * @param alignment
   *            the alignment of the block
   * @param symbol
   *            the symbol bound to the beginning of the block, may be null
   */
  public void beginBlock(byte[] blockName, int alignment, @Nullable ElfSymbol symbol)
  {
    if (hasOpenBlock())
    {
      // Only the outermost block becomes a section, so its alignment is raised to the largest
      // alignment of any nested block. Example: an outer block aligned to 4 holding an inner block
      // aligned to 8 yields a section aligned to 8, which keeps the inner block aligned once
      // placed.
      PendingBlock outerBlock = this.blockStack.get(0);
      outerBlock.alignment = Math.max(outerBlock.alignment, alignment);
    }
    // Alignment is applied before the start offset is recorded, so the padding falls outside this
    // block and its symbol points at the aligned start.
    alignOffset(alignment);
    this.blockStack.add(new PendingBlock(blockName, alignment, symbol, this.offset));
    if (symbol != null)
    {
      addDeferredSymbol(symbol);
    }
  }

  /**
   * Ends an emitted block and binds an optional symbol.
   * 
   * @param symbol
   *            the symbol to bind to the end of the block, may be null
   */
  public void endBlock(@Nullable ElfSymbol symbol)
  {
    if (symbol != null)
    {
      addDeferredSymbol(symbol);
    }
    closeBlock();
  }

  /**
   * Closes the current block and flushes it into a section if it was the
   * outermost block.
   */
  public void closeBlock()
  {
    assert (hasOpenBlock());
    // Blocks close in reverse order of opening.
    PendingBlock block = this.blockStack.remove(this.blockStack.size() - 1);
    int start = block.startOffset;
    int end = this.offset;
    // Bytes reserved with reserveBuffer must have been covered by advancing the offset before the
    // block closes.
    assert (end >= this.highWaterMark);
    int length = end - start;
    ElfSymbol symbol = block.symbol;
    if (symbol != null)
    {
      setSymbolSize(symbol, length);
    }
    // Nested blocks only record their size; their bytes stay in the buffer until the outermost
    // block closes and all of them are copied out together.
    if (!hasOpenBlock())
    {
      byte[] content = this.buffer.copy(start, length);
      // The flushed bytes are removed so the buffer again starts with the next block, matching the
      // reset of the offset to 0 in flushBlock.
      this.buffer.remove(start, length);
      ProgBitsSection section = new ProgBitsSection(block.name, 1, 2,
          createIntNode(0), content.length, block.alignment, 0, content);
      emitNode(section);
      flushBlock(section);
    }
  }

  private boolean hasOpenBlock()
  {
    return this.blockStack.size() > 0;
  }

  /**
   * Emits a node into the main emitter.
   * 
   * @param node
   *            the section node to emit
   */
  public void emitNode(Section node)
  {
    this.emitter.addSection(node);
  }

  /**
   * Creates an integer node for use in section definitions.
   * 
   * @param value
   *            the integer value
   * @return a new integer node wrapping the value
   */
  private com.is2t.elf.Value createIntNode(int value)
  {
    return new IntValue(value);
  }

  /**
   * Creates and emits the selector debug section.
   * 
   * @param content
   *            the bytes of the section
   * @return the created section node
   */
  public ProgBitsSection createSelectorSection(byte[] content)
  {
    ProgBitsSection section = new ProgBitsSection(SELECTOR_SECTION_NAME, 1, 0,
        createIntNode(0), content.length, 4, 0, content);
    emitNode(section);
    return section;
  }

  /**
   * Creates and emits a section without content.
   * 
   * @param sectionName
   *            the section name
   * @param size
   *            the section size
   * @param alignment
   *            the section alignment
   * @return the created section node
   */
  public NoBitsSection emitBytesSection(byte[] sectionName, int size, int alignment)
  {
    NoBitsSection section = new NoBitsSection(sectionName, 8, 2,
        createIntNode(0), size, alignment);
    emitNode(section);
    return section;
  }

  /**
   * Creates a symbol for the given string name.
   * 
   * @param name
   *            the string name
   * @return the global symbol
   */
  public ElfSymbol getStringSymbol(String name)
  {
    // Not cached: two calls with the same string yield two distinct symbols in allSymbols.
    // getCachedSymbol is the cached variant.
    return createSymbol(name, 0);
  }

  /**
   * Creates a symbol for the given identifier.
   * 
   * @param name
   *            the identifier
   * @return the global symbol for the identifier
   */
  public ElfSymbol getSymbol(Identifier name)
  {
    return getStringSymbol(name.toString());
  }

  /**
   * Creates a symbol with the given name and flags.
   * 
   * @param name
   *            the string name of the symbol (without prefix)
   * @param flags
   *            the object file symbol flags
   * @return the newly created symbol (not yet bound to content)
   */
  public ElfSymbol createSymbol(String name, int flags)
  {
    // The configured prefix is prepended to every name, so the cache keys used elsewhere never
    // include it. Each call creates and registers a new symbol, even for a name already used; only
    // callers cache.
    String prefix = this.env.getConfiguration().symbolPrefix;
    byte[] encodedName = this.platform.encodeChars((prefix + name).toCharArray());
    ElfSymbol symbol = new ElfSymbol(encodedName, 0, flags, 0, 0, 0);
    symbol.setGlobal();
    symbol.setNoType();
    this.allSymbols.add(symbol);
    return symbol;
  }

  /**
   * Creates an unnamed absolute symbol.
   * 
   * @return the unnamed local symbol
   */
  public ElfSymbol createEmptySymbol()
  {
    byte[] encodedName = (byte[]) ((com.bravetor.platform.ByteEncoder) this.platform).encodeBytes(new byte[0]);
    // Section index 65521 is 0xFFF1, the ELF absolute index, so the symbol is tied to no section.
    // Its name is the encoding of an empty byte array.
    ElfSymbol symbol = new ElfSymbol(encodedName, 0, 0, 0, 0, 65521);
    symbol.setLocal();
    symbol.setNoType();
    this.allSymbols.add(symbol);
    return symbol;
  }

  /**
   * Marks the entry symbol of the given definition as undefined.
   * 
   * @param definition
   *            the definition to define the symbol for
   */
  public void defineSymbol(com.bravetor.soar.model.Definition definition)
  {
    assert (!definition.isNative());
    resetSymbolOffset(getEntrySymbolFor(definition));
  }

  /**
   * Marks a symbol as undefined, with a value of -1.
   * 
   * @param symbol
   *            the symbol to reset
   */
  private void resetSymbolOffset(ElfSymbol symbol)
  {
    // Only an unbound symbol still at 0, or already reset to -1, may be reset, so defineSymbol may
    // be called again for the same definition.
    assert ((symbol.value == 0) || (symbol.value == -1));
    assert (symbol.section == null);
    symbol.setUndefined();
    symbol.value = -1;
  }

  /**
   * Returns the flag symbol.
   * 
   * @return the flag symbol
   */
  public ElfSymbol getFlagSymbol()
  {
    return this.flagSymbol;
  }

  /**
   * Returns the code symbol.
   * 
   * @return the code symbol
   */
  public ElfSymbol getCodeSymbol()
  {
    return this.codeSymbol;
  }

  /**
   * Returns the package symbol.
   * 
   * @return the package symbol
   */
  public ElfSymbol getPackageSymbol()
  {
    return this.packageSymbol;
  }

  /**
   * Returns the properties symbol.
   * 
   * @return the properties symbol
   */
  public ElfSymbol getPropertiesSymbol()
  {
    return this.propertiesSymbol;
  }

  /**
   * Returns the end marker symbol.
   * 
   * @return the end marker symbol
   */
  public ElfSymbol getEndSymbol()
  {
    return this.endSymbol;
  }

  /**
   * Returns the lazy marker symbol.
   * 
   * @return the lazy marker symbol
   */
  public ElfSymbol getLazySymbol()
  {
    return this.lazySymbol;
  }

  /**
   * Returns the zero marker symbol.
   * 
   * @return the zero marker symbol
   */
  public ElfSymbol getZeroSymbol()
  {
    return this.zeroSymbol;
  }

  /**
   * Returns the final marker symbol.
   * 
   * @return the final marker symbol
   */
  public ElfSymbol getFinalSymbol()
  {
    return this.finalSymbol;
  }

  /**
   * Returns the resource symbol.
   * 
   * @return the resource symbol
   */
  public ElfSymbol getResourceSymbol()
  {
    return this.resourceSymbol;
  }

  /**
   * Returns the intern symbol.
   * 
   * @return the intern symbol
   */
  public ElfSymbol getInternSymbol()
  {
    return this.internSymbol;
  }

  /**
   * Returns the rodata symbol.
   * 
   * @return the rodata symbol
   */
  public ElfSymbol getRodataSymbol()
  {
    return this.rodataSymbol;
  }

  /**
   * Returns the immutable symbol.
   * 
   * @return the immutable symbol
   */
  public ElfSymbol getImmutableSymbol()
  {
    return this.immutableSymbol;
  }

  /**
   * Returns the header symbol.
   * 
   * @return the header symbol
   */
  public ElfSymbol getHeaderSymbol()
  {
    return this.headerSymbol;
  }

  /**
   * Returns the types symbol.
   * 
   * @return the types symbol
   */
  public ElfSymbol getTypesSymbol()
  {
    return this.typesSymbol;
  }

  /**
   * Returns the class names symbol.
   * 
   * @return the class names symbol
   */
  public ElfSymbol getClassNamesSymbol()
  {
    return this.classNamesSymbol;
  }

  /**
   * Returns the runtime name symbol.
   * 
   * @return the runtime name symbol
   */
  public ElfSymbol getRuntimeNameSymbol()
  {
    return this.runtimeNameSymbol;
  }

  /**
   * Returns the text symbol.
   * 
   * @return the text symbol
   */
  public ElfSymbol getTextSymbol()
  {
    return this.textSymbol;
  }

  /**
   * Returns the entry symbol for a definition.
   * 
   * @param definition
   *            the definition to get the entry symbol for
   * @return the symbol of the definition's method
   */
  public ElfSymbol getEntrySymbolFor(com.bravetor.soar.model.Definition definition)
  {
    return getMethodSymbol(definition.getMethod());
  }

  /**
   * Returns the symbol for the handle of a member reference.
   * 
   * @param memberRef
   *            the member reference
   * @return the symbol for the handle
   */
  public ElfSymbol getMemberSymbol(MemberRef memberRef)
  {
    ElfSymbol symbol = this.symbolCache.get(memberRef);
    if (symbol == null)
    {
      symbol = getStringSymbol(handleDescriptor(memberRef.handle));
      this.symbolCache.put(memberRef, symbol);
    }
    return symbol;
  }

  /**
   * Returns the symbol for a method reference.
   * 
   * @param methodRef
   *            the method reference
   * @return the symbol corresponding to the method
   */
  public ElfSymbol getMethodSymbol(com.bravetor.soar.model.types.MethodRef methodRef)
  {
    ElfSymbol symbol = this.symbolCache.get(methodRef);
    if (symbol == null)
    {
      symbol = getStringSymbol(methodDescriptor(methodRef));
      this.symbolCache.put(methodRef, symbol);
    }
    return symbol;
  }

  /**
   * Returns the symbol for a qualified name.
   * 
   * @param qualifiedName
   *            the qualified name
   * @return the symbol for the name
   */
  public ElfSymbol getQualifiedNameSymbol(com.bravetor.soar.build.names.QualifiedName qualifiedName)
  {
    ElfSymbol symbol = this.symbolCache.get(qualifiedName);
    if (symbol == null)
    {
      symbol = getStringSymbol(getMangledName(qualifiedName));
      this.symbolCache.put(qualifiedName, symbol);
    }
    return symbol;
  }

  /**
   * Returns the method signature for a method reference.
   * 
   * @param methodRef
   *            the method reference
   * @return the signature of the method
   */
  private String methodDescriptor(com.bravetor.soar.model.types.MethodRef methodRef)
  {
    return memberDescriptor(methodRef, SIG_METHOD);
  }

  /**
   * Returns the signature string for a static field reference.
   * 
   * @param fieldRef
   *            the field to describe
   * @return the signature of the field
   */
  private String staticFieldDescriptor(com.bravetor.soar.model.types.FieldRef fieldRef)
  {
    return memberDescriptor(fieldRef, SIG_STATIC);
  }

  /**
   * Returns the signature string for an instance field reference.
   * 
   * @param fieldRef
   *            the field to describe
   * @return the signature of the field
   */
  private String instanceFieldDescriptor(com.bravetor.soar.model.types.FieldRef fieldRef)
  {
    return memberDescriptor(fieldRef, SIG_INT);
  }

  /**
   * Returns the 'V' tagged signature for the method of a definition.
   * 
   * @param definition
   *            the definition to describe
   * @return the signature of the definition
   */
  private String voidDescriptor(com.bravetor.soar.model.Definition definition)
  {
    return memberDescriptor(definition.getMethod(), SIG_VOID);
  }

  /**
   * Returns the type descriptor string for a type reference.
   * 
   * @param typeRef
   *            the type to describe
   * @return the type descriptor
   */
  private String typeDescriptor(TypeRef typeRef)
  {
    return descriptorOf(typeRef, SIG_TYPE);
  }

  /**
   * Returns the signature of a type with the given prefix character.
   * 
   * @param typeRef
   *            the type to describe
   * @param tag
   *            the signature prefix character
   * @return the type signature with prefix
   */
  private String descriptorOf(TypeRef typeRef, char tag)
  {
    if (typeRef.isArray())
    {
      return arrayDescriptor((com.bravetor.soar.model.types.ArrayRef) typeRef, tag);
    }
    return classDescriptor((ClassRef) typeRef, tag);
  }

  /**
   * Returns the mangled name for a qualified name.
   * 
   * @param qualifiedName
   *            the qualified name to mangle
   * @return the mangled name with standard prefix
   */
  public String getMangledName(com.bravetor.soar.build.names.QualifiedName qualifiedName)
  {
    TextBuilder text = new TextBuilder();
    // The result is "_java_", then the qualifier, then the segments from the root down joined by
    // '_'. Example: segments a, b, c give "_java_", the qualifier, and "a_b_c".
    text.appendText(JAVA_PREFIX);
    qualifiedName.appendQualifier(text);
    appendMangledName(text, qualifiedName);
    return text.toString();
  }

  /**
   * Appends the segments of a qualified name, parents first, separated by
   * underscores.
   * 
   * @param text
   *            the text builder to append to
   * @param qualifiedName
   *            the qualified name to append
   */
  private void appendMangledName(TextBuilder text, com.bravetor.soar.build.names.QualifiedName qualifiedName)
  {
    com.bravetor.soar.build.names.QualifiedName parent = qualifiedName.parent;
    if (parent != null)
    {
      appendMangledName(text, parent);
      text.appendText("_");
    }
    qualifiedName.appendSegment(text);
  }

  /**
   * Returns the resource symbol for a resource reference.
   * 
   * @param resourceRef
   *            the resource reference
   * @return the symbol for the resource
   */
  public ElfSymbol getResourceSymbolFor(com.bravetor.soar.build.names.ResourceRef resourceRef)
  {
    ElfSymbol symbol = this.symbolCache.get(resourceRef);
    if (symbol == null)
    {
      symbol = getStringSymbol(resourceName(resourceRef));
      this.symbolCache.put(resourceRef, symbol);
    }
    return symbol;
  }

  /**
   * Returns the mangled name for a resource reference.
   * 
   * @param resourceRef
   *            the resource reference
   * @return the mangled resource name string
   */
  private String resourceName(com.bravetor.soar.build.names.ResourceRef resourceRef)
  {
    // The mangled name keeps its own "_java_" prefix, so the result begins
    // "_java_rodata_resource_java_".
    return RESOURCE_PREFIX + getMangledName(resourceRef.getName());
  }

  /**
   * Returns the member descriptor string with a given tag.
   * 
   * @param member
   *            the member to describe
   * @param tag
   *            the signature category tag
   * @return the member signature string
   */
  private String memberDescriptor(com.bravetor.soar.model.types.MemberDescriptor member, char tag)
  {
    // The layout is tag, owner internal name, member name and descriptor, joined by '-'. Example:
    // tag 'M', owner "a/B", name "run" and descriptor "()V" give "M-a/B-run-()V".
    TextBuilder text = new TextBuilder();
    text.append(tag);
    text.append(SIG_SEPARATOR);
    text.append(member.getOwner().getInternalName());
    text.append(SIG_SEPARATOR);
    text.append(member.getName());
    text.append(SIG_SEPARATOR);
    text.append(member.getDescriptor());
    return text.toString();
  }

  /**
   * Returns the descriptor string for a handle reference.
   * 
   * @param handleRef
   *            the handle to describe
   * @return the handle descriptor string
   */
  private String handleDescriptor(com.bravetor.soar.build.refs.HandleRef handleRef)
  {
    // Handle names carry no descriptor, so members with the same owner and name yield the same
    // symbol name.
    TextBuilder text = new TextBuilder();
    text.append(SIG_HANDLE);
    text.append(SIG_SEPARATOR);
    text.append(handleRef.getOwnerName());
    text.append(SIG_SEPARATOR);
    text.append(handleRef.getMemberName());
    return text.toString();
  }

  /**
   * Returns the symbol for an immutable reference.
   * 
   * @param immutableRef
   *            the immutable reference
   * @return the symbol for the immutable
   */
  public ElfSymbol getImmutableRefSymbol(com.bravetor.soar.model.constants.ImmutableRef immutableRef)
  {
    ElfSymbol symbol = this.symbolCache.get(immutableRef);
    if (symbol == null)
    {
      symbol = getStringSymbol(immutableRefName(immutableRef));
      this.symbolCache.put(immutableRef, symbol);
    }
    return symbol;
  }

  /**
   * Returns the mangled name for an immutable reference.
   * 
   * @param immutableRef
   *            the immutable reference
   * @return the mangled immutable name string
   */
  private String immutableRefName(com.bravetor.soar.model.constants.ImmutableRef immutableRef)
  {
    TextBuilder text = new TextBuilder(IMMUTABLE_PREFIX);
    text.appendText(immutableRef.getIdentifier());
    return text.toString();
  }

  /**
   * Appends the types of a descriptor, separated by '-'. Array dimensions are
   * written as 'A'; the parentheses of a method descriptor are skipped.
   * 
   * @param text
   *            the text builder to append to
   * @param descriptor
   *            the descriptor bytes
   */
  protected void appendDescriptorTypes(TextBuilder text, byte[] descriptor)
  {
    // An empty descriptor fails at descriptor[0] with ArrayIndexOutOfBoundsException.
    int length = descriptor.length;
    int index = -1;
    boolean first = true;
    // A method descriptor starts with an opening parenthesis, and starting at 0 skips it.
    // Otherwise -1 makes the first increment land on byte 0.
    if (descriptor[0] == 40)
    {
      index = 0;
    }
    while (index < length - 1)
    {
      index++;
      byte current = descriptor[index];
      // The closing parenthesis is skipped before the separator logic, so parameter and return
      // types stay separated by a single '-'. Example: "(I[J)V" gives "I-AJ-V".
      if (current == 41)
      {
        continue;
      }
      if (first)
      {
        first = false;
      }
      else
      {
        text.append(SIG_SEPARATOR);
      }
      switch (current)
      {
      case 66:
      case 67:
      case 68:
      case 70:
      case 73:
      case 74:
      case 83:
      case 86:
      case 90:
        text.append(current);
        break;
      // Each array dimension adds one 'A', and the element follows with no separator, either as a
      // single letter or as a class name.
      case 91:
        text.append(SIG_ARRAY);
        index++;
        current = descriptor[index];
        while (current == 91)
        {
          text.append(SIG_ARRAY);
          index++;
          current = descriptor[index];
        }
        if (current == 76)
        {
          int start;
          start = index;
          // The scan runs until the terminator byte 59; a descriptor without it runs off the end
          // and throws.
          do
          {
            index++;
          } while (descriptor[index] != 59);
          text.appendRange(descriptor, start, index);
        }
        else
        {
          text.append(current);
        }
        break;
      case 76:
      default:
        // Bytes outside the listed cases also reach here; with assertions disabled they are
        // treated as the start of a class name.
        assert (current == 76);
        int start;
        start = index;
        do
        {
          index++;
        } while (descriptor[index] != 59);
        text.appendRange(descriptor, start, index);
      }
    }
  }

  /**
   * Returns the class descriptor string with a given tag.
   * 
   * @param classRef
   *            the class to describe
   * @param tag
   *            the signature category tag
   * @return the class signature string
   */
  private String classDescriptor(ClassRef classRef, char tag)
  {
    TextBuilder text = new TextBuilder();
    // Example: tag 'T' and internal name "a/B" give "T-L-a/B".
    text.append(tag);
    text.append(SIG_SEPARATOR);
    text.append(SIG_CLASS);
    text.append(SIG_SEPARATOR);
    text.append(classRef.getInternalName());
    return text.toString();
  }

  /**
   * Returns the array type descriptor string.
   * 
   * @param arrayRef
   *            the array type to describe
   * @param tag
   *            the signature category tag
   * @return the array type signature string
   */
  protected String arrayDescriptor(com.bravetor.soar.model.types.ArrayRef arrayRef, char tag)
  {
    TextBuilder text = new TextBuilder();
    text.append(tag);
    text.append(SIG_SEPARATOR);
    text.append(SIG_ARRAY);
    text.append(SIG_SEPARATOR);
    int dimensions = arrayRef.getDimensions();
    // One '[' per dimension, then the element letter or 'L', name and ';'. Example: two dimensions
    // with element code 10 give "T-A-[[I" for a type symbol.
    for (int j = 0; j < dimensions; j++)
    {
      text.append('[');
    }
    int code;
    if (arrayRef.isPrimitive())
    {
      switch (arrayRef.getElementTypeCode())
      {
      case 8:
        code = 66;
        break;
      case 5:
        code = 67;
        break;
      case 7:
        code = 68;
        break;
      case 6:
        code = 70;
        break;
      case 10:
        code = 73;
        break;
      case 11:
        code = 74;
        break;
      case 9:
        code = 83;
        break;
      case 12:
        code = 86;
        break;
      // Any code outside the listed ones throws AssertionError even when assertions are disabled,
      // because the error is thrown rather than asserted.
      default:
        throw new AssertionError();
      case 4:
        code = 90;
      }
      text.append((char) code);
    }
    else
    {
      assert (arrayRef.isReference());
      text.append('L');
      byte[] elementName = arrayRef.getElementClass().getInternalName();
      text.appendRange(elementName, 0, elementName.length);
      text.append(';');
    }
    return text.toString();
  }

  /**
   * Returns the 'V' tagged entry symbol for a definition.
   * 
   * @param definition
   *            the definition to get the entry symbol for
   * @return the symbol for the definition
   */
  public ElfSymbol getEntrySymbol(com.bravetor.soar.model.Definition definition)
  {
    assert (!definition.isAbstract());
    // Uses its own cache and the 'V' tag, so this symbol is distinct from the 'M' symbol that
    // getEntrySymbolFor returns for the same method.
    ElfSymbol symbol = this.methodSymbolCache.get(definition);
    if (symbol == null)
    {
      symbol = getStringSymbol(voidDescriptor(definition));
      this.methodSymbolCache.put(definition, symbol);
    }
    return symbol;
  }

  /**
   * Returns the encoded package name of a class.
   * 
   * @param classRef
   *            the class to get the package for
   * @return the package name as bytes
   */
  protected byte[] classBytes(ClassRef classRef)
  {
    return packageBytes(classRef);
  }

  /**
   * Returns the encoded name of a class.
   * 
   * @param classRef
   *            the class to encode
   * @return the encoded class name
   */
  protected byte[] encodedClassBytes(ClassRef classRef)
  {
    return platformClassBytes(classRef);
  }

  /**
   * Returns the package name bytes for a class.
   * 
   * @param classRef
   *            the class to get the package for
   * @return the package name as bytes
   */
  protected byte[] packageBytes(ClassRef classRef)
  {
    // isLoadable only runs with assertions enabled; the next line still loads the class and can
    // throw ClassLoadException either way.
    assert (isLoadable(classRef));
    this.env.ensureLoaded(classRef);
    byte[] internalName = classRef.getInternalName();
    int i = internalName.length;
    // Scans backwards for the last byte equal to 47 and keeps what precedes it. Example: a 5-byte
    // name with that byte at index 3 yields bytes 0 to 3. With no such byte the loop stops at 0
    // and the result is empty.
    while ((--i > 0) && (internalName[i] != 47))
      ;
    return this.env.getTargetPlatform().encodeRange(internalName, 0, i);
  }

  /**
   * Returns the platform-encoded name of a class.
   * 
   * @param classRef
   *            the class to encode
   * @return the platform-encoded class name
   */
  private byte[] platformClassBytes(ClassRef classRef)
  {
    assert (isLoadable(classRef));
    return this.env.getTargetPlatform().encodeBytes(classRef.getJavaName());
  }

  /**
   * Checks if a class can be loaded.
   * 
   * @param classRef
   *            the class to check
   * @return true if the class is loadable
   */
  private boolean isLoadable(ClassRef classRef)
  {
    // Only ClassLoadException is caught and reported as false; other exceptions propagate.
    try
    {
      this.env.ensureLoaded(classRef);
      return true;
    }
    catch (ClassLoadException exception)
    {
    }
    return false;
  }

  /**
   * Returns the type symbol for a value reference.
   * 
   * @param valueRef
   *            the value reference
   * @return the type symbol for the value
   */
  public ElfSymbol getValueSymbol(com.bravetor.soar.model.ValueRef valueRef)
  {
    return getTypeSymbol(valueRef.getType());
  }

  /**
   * Returns the type descriptor symbol for a type reference.
   * 
   * @param typeRef
   *            the type reference
   * @return the symbol for the type descriptor
   */
  public ElfSymbol getTypeSymbol(TypeRef typeRef)
  {
    // Keys are compared with equals and hashCode, so equal type references share one symbol.
    ElfSymbol symbol = this.symbolCache.get(typeRef);
    if (symbol == null)
    {
      symbol = getStringSymbol(typeDescriptor(typeRef));
      this.symbolCache.put(typeRef, symbol);
    }
    return symbol;
  }

  /**
   * Returns the instance field symbol.
   * 
   * @param fieldRef
   *            the instance field reference
   * @return the symbol for the field
   */
  public ElfSymbol getInstanceFieldSymbol(com.bravetor.soar.model.types.FieldRef fieldRef)
  {
    // Shares symbolCache with getStaticFieldSymbol under the same FieldRef key, so whichever is
    // called first for a field fixes its name tag and flags.
    ElfSymbol symbol = this.symbolCache.get(fieldRef);
    if (symbol == null)
    {
      symbol = getStringSymbol(instanceFieldDescriptor(fieldRef));
      this.symbolCache.put(fieldRef, symbol);
    }
    return symbol;
  }

  /**
   * Places a symbol at the end of another symbol's span and grows that span
   * by the placed symbol's size.
   * 
   * @param placed
   *            the symbol to place
   * @param parent
   *            the target parent symbol
   */
  public void placeSymbol(ElfSymbol placed, ElfSymbol parent)
  {
    assert (placed.section == null);
    assert (parent.section == null);
    // The placed symbol takes the parent's current size as its offset, then the parent grows by
    // the placed size. Example: parent size 8 and placed size 4 give placed.value 8 and
    // parent.size 12; a second placed symbol of size 4 lands at 12. Both must still be unbound,
    // because patchGroups binds them later.
    placed.value = parent.size;
    int placedSize = placed.size;
    assert (placedSize > 0);
    parent.size += placedSize;
    addPendingRelocation(parent, placed);
  }

  /**
   * Returns the static field symbol.
   * 
   * @param fieldRef
   *            the static field reference
   * @return the symbol for the static field
   */
  public ElfSymbol getStaticFieldSymbol(com.bravetor.soar.model.types.FieldRef fieldRef)
  {
    ElfSymbol symbol = this.symbolCache.get(fieldRef);
    if (symbol == null)
    {
      String name = staticFieldDescriptor(fieldRef);
      symbol = createSymbol(name, AccessFlags.toSymbolFlags(fieldRef.getAccessFlags()));
      this.symbolCache.put(fieldRef, symbol);
    }
    return symbol;
  }

  /**
   * Returns the selector symbol.
   * 
   * @return the selector symbol
   */
  public ElfSymbol getSelectorSymbol()
  {
    return this.selectorSymbol;
  }

  /**
   * Returns the debug symbol.
   * 
   * @return the debug symbol
   */
  public ElfSymbol getDebugSymbol()
  {
    return this.debugSymbol;
  }

  /**
   * Returns the hash symbol.
   * 
   * @return the hash symbol
   */
  public ElfSymbol getHashSymbol()
  {
    return this.hashSymbol;
  }

  /**
   * Returns the static symbol.
   * 
   * @return the static symbol
   */
  public ElfSymbol getStaticSymbol()
  {
    return this.staticSymbol;
  }

  /**
   * Returns the c-string symbol.
   * 
   * @return the c-string symbol
   */
  public ElfSymbol getCstringSymbol()
  {
    return this.cstringSymbol;
  }

  /**
   * Registers an immutable with the placeholder symbol.
   * 
   * @param immutableRef
   *            the immutable reference to register
   */
  public void registerImmutable(com.bravetor.soar.model.constants.ImmutableRef immutableRef)
  {
    // Must run before getImmutableRefSymbol for the same reference; that method then gets the
    // placeholder from the cache instead of creating a named symbol.
    this.symbolCache.put(immutableRef, this.immutablePlaceholder);
  }

  /**
   * Writes an integer at the given position and adds a relocation there.
   * 
   * @param position
   *            the position relative to the current offset
   * @param symbol
   *            the symbol of the relocation
   * @param value
   *            the integer value to write at the position
   */
  public void addRelocationAt(int position, ElfSymbol symbol, int value)
  {
    // Position is relative to the current offset, and the offset is not advanced.
    this.buffer.putInt(this.offset + position, value);
    addRelocationIndexed(position, symbol);
  }

  /**
   * Adds a relocation for the given symbol at the current offset and
   * advances by one word.
   * 
   * @param symbol
   *            the symbol to point to
   */
  public void writePointer(ElfSymbol symbol)
  {
    // No bytes are written: the word keeps whatever the buffer already holds there, and the
    // relocation is recorded at the old offset before advancing.
    addRelocationIndexed(0, symbol);
    advance(PRIMITIVE_WORD_SIZE);
  }

  /**
   * Adds a relocation of the given type.
   * 
   * @param type
   *            the relocation type
   * @param position
   *            the position relative to the current offset
   * @param symbol
   *            the symbol of the relocation
   * @return the index of the added relocation
   */
  public int addRelocation(int type, int position, ElfSymbol symbol)
  {
    // The returned index is the position in the pending list and is only meaningful until the
    // block is flushed.
    com.is2t.elf.sections.Relocation relocation = new com.is2t.elf.sections.Relocation(this.offset + position, symbol, type);
    int index = this.relocations.size();
    this.relocations.add(relocation);
    return index;
  }

  /**
   * Adds a relocation of type 1.
   * 
   * @param position
   *            the position relative to the current offset
   * @param symbol
   *            the symbol of the relocation
   * @return the index of the added relocation
   */
  public int addRelocationIndexed(int position, ElfSymbol symbol)
  {
    return addRelocation(1, position, symbol);
  }

  /**
   * Adds a symbol to bind to the flushed section, shifting its value by the
   * current offset.
   * 
   * @param symbol
   *            the symbol to bind
   */
  public void addDeferredSymbol(ElfSymbol symbol)
  {
    // The symbol value becomes a block-relative offset by adding the current offset once; adding
    // the same symbol twice adds the offset twice. Example: value 0 at offset 24 becomes 24, and
    // the symbol is bound to the section when the outermost block is flushed.
    symbol.value += this.offset;
    this.deferredSymbols.add(symbol);
  }

  /**
   * Aligns the current offset to the given boundary.
   * 
   * @param alignment
   *            the alignment boundary
   */
  public void alignOffset(int alignment)
  {
    this.offset = AlignUtil.align(this.offset, alignment);
  }

  /**
   * Checks if the current offset is aligned.
   * 
   * @param alignment
   *            the alignment to check
   * @return true if aligned
   */
  public boolean isAligned(int alignment)
  {
    return AlignUtil.isAligned(this.offset, alignment);
  }

  /**
   * Sets the current write offset.
   * 
   * @param newOffset
   *            the new offset
   */
  public void setOffset(int newOffset)
  {
    this.offset = newOffset;
  }

  /**
   * Writes bytes at the current offset.
   * 
   * @param bytes
   *            the bytes to write
   */
  public void writeBytes(byte[] bytes)
  {
    writeBytesRange(bytes, 0, bytes.length);
  }

  /**
   * Writes an integer at the current offset.
   * 
   * @param value
   *            the integer value to write
   */
  public void writeInt(int value)
  {
    this.buffer.putInt(getOffset(), value);
    advance(INT_SIZE);
  }

  /**
   * Writes a range of bytes at the current offset.
   * 
   * @param bytes
   *            the source byte array
   * @param start
   *            the starting position in the array
   * @param length
   *            the number of bytes to write
   */
  public void writeBytesRange(byte[] bytes, int start, int length)
  {
    int position = this.buffer.getBase() + this.offset;
    this.buffer.ensureSize(position + length);
    this.buffer.put(bytes, start, position, length);
    advance(length);
  }

  /**
   * Advances the current offset by a given amount.
   * 
   * @param length
   *            the number of bytes to advance
   * @return the new offset value
   */
  public int advance(int length)
  {
    // Negative lengths are rejected only when assertions are enabled.
    assert (length >= 0);
    return this.offset += length;
  }

  /**
   * Returns the current write offset.
   * 
   * @return the offset
   */
  public int getOffset()
  {
    return this.offset;
  }

  /**
   * Adds a relocation of type 1 at the given position.
   * 
   * @param position
   *            the position relative to the current offset
   * @param symbol
   *            the symbol to relocate
   */
  public void addShortRelocation(int position, ElfSymbol symbol)
  {
    // Same as addRelocationIndexed, but returns no index.
    this.relocations.add(new com.is2t.elf.sections.Relocation(this.offset + position, symbol, 1));
  }

  /**
   * Adds a relocation with addend for the given position and symbol.
   * 
   * @param position
   *            the position relative to the current offset
   * @param symbol
   *            the symbol to fix
   * @param addend
   *            the addend for the fixup
   */
  public void addFixup(int position, ElfSymbol symbol, int addend)
  {
    com.is2t.elf.sections.RelocationWithAddend fixup = new com.is2t.elf.sections.RelocationWithAddend(this.offset + position, symbol, 3, addend);
    this.fixups.add(fixup);
  }

  /**
   * Adds a method reference relocation at the given position.
   * 
   * @param position
   *            the position relative to the current offset
   * @param methodRef
   *            the method reference to relocate
   */
  public void addMethodRef(int position, com.bravetor.soar.model.types.MethodRef methodRef)
  {
    com.is2t.elf.sections.Relocation relocation = new com.is2t.elf.sections.Relocation(this.offset + position, getMethodSymbol(methodRef), 0);
    this.relocations.add(relocation);
  }

  /**
   * Adds an instance field reference relocation.
   * 
   * @param position
   *            the position relative to the current offset
   * @param fieldRef
   *            the instance field reference
   */
  public void addInstanceFieldRef(int position, com.bravetor.soar.model.types.FieldRef fieldRef)
  {
    com.is2t.elf.sections.Relocation relocation = new com.is2t.elf.sections.Relocation(this.offset + position, getInstanceFieldSymbol(fieldRef), 104);
    this.relocations.add(relocation);
  }

  /**
   * Adds a static field reference relocation.
   * 
   * @param position
   *            the position relative to the current offset
   * @param fieldRef
   *            the static field reference
   */
  public void addStaticFieldRef(int position, com.bravetor.soar.model.types.FieldRef fieldRef)
  {
    com.is2t.elf.sections.Relocation relocation = new com.is2t.elf.sections.Relocation(this.offset + position, getStaticFieldSymbol(fieldRef), 113);
    this.relocations.add(relocation);
  }

  /**
   * Adds a type reference relocation at the given position.
   * 
   * @param position
   *            the position relative to the current offset
   * @param typeRef
   *            the type reference to relocate
   */
  public void addTypeRef(int position, TypeRef typeRef)
  {
    com.is2t.elf.sections.Relocation relocation = new com.is2t.elf.sections.Relocation(this.offset + position, getTypeSymbol(typeRef), 114);
    this.relocations.add(relocation);
  }

  /**
   * Adds a relocation of type 116 to the cached symbol of a string.
   * 
   * @param position
   *            the position relative to the current offset
   * @param name
   *            the symbol name
   */
  public void addStringLiteralRef(int position, String name)
  {
    com.is2t.elf.sections.Relocation relocation = new com.is2t.elf.sections.Relocation(this.offset + position, getCachedSymbol(name), 116);
    this.relocations.add(relocation);
  }

  /**
   * Adds a relocation of type 115 to the cached symbol of a string.
   * 
   * @param position
   *            the position relative to the current offset
   * @param name
   *            the symbol name
   */
  public void addUtf8Ref(int position, String name)
  {
    com.is2t.elf.sections.Relocation relocation = new com.is2t.elf.sections.Relocation(this.offset + position, getCachedSymbol(name), 115);
    this.relocations.add(relocation);
  }

  /**
   * Finalizes and builds the object file structure.
   * 
   * @return the built object file
   */
  public com.is2t.elf.sections.ElfFile build()
  {
    // patchGroups must run before the symbols are collected, so placed members carry their final
    // section and value.
    patchGroups();
    attachSymbols();
    ElfSymbol[] symbols = new ElfSymbol[this.allSymbols.size()];
    this.allSymbols.toArray(symbols);
    this.emitter.setSymbols(symbols);
    Section[] sections = this.emitter.getSections();
    int last = sections.length - 1;
    // The cast requires the emitter's last section to be a string table; any other kind throws
    // ClassCastException.
    com.is2t.elf.sections.StringTableSection stringTable = (com.is2t.elf.sections.StringTableSection) sections[last];
    int flags = getDefaultFlags();
    // Little-endian output uses data encoding 1 and big-endian uses 2, matching the buffer byte
    // order chosen in the constructor.
    int dataEncoding = !this.env.isBigEndian() ? 1 : 2;
    int headerVersion = 3;
    // The header version must fit in one byte.
    assert ((headerVersion & 0xFF) == headerVersion);
    com.is2t.elf.sections.ElfFile file = new com.is2t.elf.sections.ElfFile(1, flags, 1, new IntValue(0), 0, 1, dataEncoding, 0, headerVersion, stringTable);
    file.sections = sections;
    return file;
  }

  /**
   * Adds a relocation to each end symbol in front of the relocations of the
   * text section.
   */
  private void attachSymbols()
  {
    // The text symbol must be bound to a section by the time build() runs, or the assertion fails.
    com.is2t.elf.SectionRef textSection = this.textSymbol.getSectionRef();
    assert (textSection != null);
    com.is2t.elf.sections.RelocationSection relocationSection = this.emitter.getRelocationSection(textSection);
    ArrayList<com.is2t.elf.sections.Relocation> list = new ArrayList();
    ElfSymbol[] symbols = getEndSymbols();
    for (ElfSymbol symbol : symbols)
    {
      // Each end symbol gets a type 0 relocation at the current offset. These go before the
      // relocations already present for the text section, in the order addEndSymbol was called.
      list.add(new com.is2t.elf.sections.Relocation(this.offset, symbol, 0));
    }
    list.addAll(Arrays.asList(relocationSection.relocations));
    relocationSection.setRelocations(list.toArray(new com.is2t.elf.sections.Relocation[list.size()]));
  }

  public int getSymbolCount()
  {
    return this.allSymbols.size();
  }

  public ElfSymbol[] getAllSymbols()
  {
    ElfSymbol[] symbols = new ElfSymbol[this.allSymbols.size()];
    this.allSymbols.toArray(symbols);
    return symbols;
  }

  /**
   * Ensures the buffer can hold the given number of bytes past the current
   * offset.
   */
  public ByteCodeBuffer reserveBuffer(int length)
  {
    assert (hasOpenBlock());
    // highWaterMark records the furthest reserved end, so closeBlock can check it was reached.
    int end = getOffset() + length;
    this.buffer.ensureSize(this.buffer.getBase() + end);
    this.highWaterMark = Math.max(this.highWaterMark, end);
    return this.buffer;
  }

  /**
   * Writes bytes at the current offset without advancing it.
   */
  public void writeRaw(byte[] bytes)
  {
    int savedOffset = this.offset;
    // The bytes are written and the offset restored, so the next write starts at the same place
    // and overwrites them unless the offset is moved first.
    writeBytes(bytes);
    this.offset = savedOffset;
  }

  /**
   * Emits the relocation sections of a flushed block, binds the deferred
   * symbols to it and resets the block state.
   */
  public void flushBlock(ProgBitsSection nodeSection)
  {
    com.is2t.elf.sections.SymbolTableSection symbolTable = this.emitter.symbolTable;
    byte[] relocationPrefix = this.linker.getRelocationPrefix();
    // The relocation section is named by the linker's relocation prefix followed by the block
    // section's name; the fixup section's prefix ends in "a" (".rela").
    byte[] relocationName = encodeConcatBytes(relocationPrefix, nodeSection.name);
    com.is2t.elf.sections.RelocationSection relocationSection = new com.is2t.elf.sections.RelocationSection(relocationName, 9, 0,
        new IntValue(0), 0, 1);
    relocationSection.target = nodeSection;
    relocationSection.symbolTable = symbolTable;
    // The relocation section is emitted even when no relocation was added; the fixup section only
    // when there is at least one fixup.
    com.is2t.elf.sections.Relocation[] relocationArray = new com.is2t.elf.sections.Relocation[this.relocations.size()];
    this.relocations.toArray(relocationArray);
    relocationSection.setRelocations(relocationArray);
    this.emitter.addSection(relocationSection);
    int fixupCount = this.fixups.size();
    if (fixupCount > 0)
    {
      byte[] fixupName = encodeConcatBytesText(relocationPrefix, "a" + TextBuilder.decode(nodeSection.name));
      com.is2t.elf.sections.RelocationSection fixupSection = new com.is2t.elf.sections.RelocationSection(fixupName, 4, 0,
          new IntValue(0), 0, 1);
      fixupSection.target = nodeSection;
      fixupSection.symbolTable = symbolTable;
      com.is2t.elf.sections.Relocation[] fixupArray = new com.is2t.elf.sections.Relocation[fixupCount];
      this.fixups.toArray(fixupArray);
      fixupSection.setRelocations(fixupArray);
      this.emitter.addSection(fixupSection);
    }
    // Relocations and fixups are cleared only after they were copied into arrays, so the emitted
    // sections keep their entries while the next block starts with empty lists.
    clearRelocations();
    for (ElfSymbol symbol : this.deferredSymbols)
    {
      bindNode(symbol, nodeSection);
    }
    this.deferredSymbols.clear();
    // Offsets restart at 0 for each flushed block, so relocation offsets and deferred symbol
    // values recorded while the outermost block starts at 0 are relative to its section.
    this.offset = 0;
    this.highWaterMark = 0;
  }

  public void clearRelocations()
  {
    this.relocations.clear();
    this.fixups.clear();
  }

  public void emitWithRefs(Section section, ElfSymbol startSymbol, ElfSymbol endSymbol)
  {
    emitWithRef(section, startSymbol);
    emitSized(section, endSymbol);
  }

  public void emitWithRef(Section section, ElfSymbol symbol)
  {
    bindNode(symbol, section);
    // The start symbol's size covers the whole section; it must be bound first because
    // updateSymbolSize reads its section.
    updateSymbolSize(symbol);
  }

  public void emitSized(Section section, ElfSymbol symbol)
  {
    // The value is the section size, so the symbol points just past the last byte. Example: a
    // 64-byte section puts it at 64.
    setSymbolOffset(symbol, section.getSize());
    bindNode(symbol, section);
  }

  public void bindNode(ElfSymbol symbol, Section section)
  {
    symbol.bindTo(section);
  }

  public void setSymbolOffset(ElfSymbol symbol, int value)
  {
    symbol.value = value;
  }

  public void setSymbolSize(ElfSymbol symbol, int size)
  {
    symbol.size = size;
  }

  private void updateSymbolSize(ElfSymbol symbol)
  {
    Section section = symbol.section;
    assert (section != null);
    setSymbolSize(symbol, section.getSize());
  }

  public void onStart()
  {
  }

  public void onFinish()
  {
  }

  protected int getDefaultFlags()
  {
    // Subclasses override this to change the flags written by build().
    return DEFAULT_FLAGS;
  }

  public byte[] getFirstSectionName()
  {
    return encodeConcatBytesText(FIRST_SECTION_NAME, "");
  }

  public int getFirstSectionAlign()
  {
    return 1;
  }

  public byte[] getSecondSectionName()
  {
    return encodeConcatBytesText(SECOND_SECTION_NAME, "");
  }

  public int getSecondSectionAlign()
  {
    return 2;
  }

  public byte[] getThirdSectionName()
  {
    return encodeConcatBytesText(THIRD_SECTION_NAME, "");
  }

  public int getThirdSectionAlign()
  {
    return 4;
  }

  public byte[] getFourthSectionName()
  {
    return encodeConcatBytesText(FOURTH_SECTION_NAME, "");
  }

  public int getFourthSectionAlign()
  {
    return 8;
  }

  public byte[] getFifthSectionName()
  {
    return encodeConcatBytesText(FIFTH_SECTION_NAME, "");
  }

  public int getFifthSectionAlign()
  {
    return 4;
  }

  public byte[] getSixthSectionName()
  {
    return encodeConcatBytesText(SIXTH_SECTION_NAME, "");
  }

  /**
   * Concatenates two strings into an encoded byte array.
   * 
   * @param first
   *            the first string
   * @param second
   *            the second string
   * @return the encoded concatenated bytes
   */
  protected byte[] encodeConcat(String first, String second)
  {
    // The joined string becomes bytes in the default charset before the platform encodes it.
    String joined = new TextBuilder().appendText(first).appendText(second).toString();
    return (byte[]) ((com.bravetor.platform.ByteEncoder) this.platform).encodeBytes(joined.getBytes());
  }

  /**
   * Concatenates two byte arrays into an encoded byte array.
   * 
   * @param first
   *            the first byte array
   * @param second
   *            the second byte array
   * @return the encoded concatenated bytes
   */
  protected byte[] encodeConcatBytes(byte[] first, byte[] second)
  {
    return encodeConcat(TextBuilder.decode(first), TextBuilder.decode(second));
  }

  /**
   * Concatenates a byte array and a string into an encoded byte array.
   * 
   * @param bytes
   *            the byte array
   * @param suffix
   *            the string to append
   * @return the encoded concatenated bytes
   */
  protected byte[] encodeConcatBytesText(byte[] bytes, String suffix)
  {
    return encodeConcat(TextBuilder.decode(bytes), suffix);
  }

  /**
   * Returns the runtime types symbol.
   * 
   * @return the runtime types symbol
   */
  public ElfSymbol getRuntimeTypesSymbol()
  {
    return this.runtimeTypesSymbol;
  }

  /**
   * Returns the runtime symbol.
   * 
   * @return the runtime symbol
   */
  public ElfSymbol getRuntimeSymbol()
  {
    return this.runtimeSymbol;
  }

  /**
   * Returns the vtable symbol.
   * 
   * @return the vtable symbol
   */
  public ElfSymbol getVtableSymbol()
  {
    return this.vtableSymbol;
  }

  /**
   * Returns a cached symbol for the given name.
   * 
   * @param name
   *            the symbol name
   * @return the cached symbol, created if necessary
   */
  public ElfSymbol getCachedSymbol(String name)
  {
    // The cache key is the name without the configured prefix.
    ElfSymbol symbol = this.stringSymbolCache.get(name);
    if (symbol == null)
    {
      symbol = getStringSymbol(name);
      this.stringSymbolCache.put(name, symbol);
    }
    return symbol;
  }

  /**
   * Returns an existing symbol by key or throws if not found.
   * 
   * @param key
   *            the cache key object
   * @return the symbol associated with the key
   */
  public ElfSymbol getExistingSymbol(Object key)
  {
    ElfSymbol symbol = this.symbolCache.get(key);
    if (symbol == null)
    {
      // Only keys stored by the caching getters or by registerImmutable are found; any other key
      // fails with code 31.
      throw new LoaderException().withCode(31);
    }
    return symbol;
  }

  /**
   * Returns the field table symbol.
   * 
   * @return the field table symbol
   */
  public ElfSymbol getFieldTableSymbol()
  {
    return this.fieldTableSymbol;
  }

  /**
   * Returns the base symbol of the first section.
   * 
   * @return the base symbol of the first section
   */
  public ElfSymbol getIntegerSymbol()
  {
    return this.integerSymbol;
  }

  /**
   * Returns the limit symbol of the first section.
   * 
   * @return the limit symbol of the first section
   */
  public ElfSymbol getLongSymbol()
  {
    return this.longSymbol;
  }

  /**
   * Returns the base symbol of the second section.
   * 
   * @return the base symbol of the second section
   */
  public ElfSymbol getFloatSymbol()
  {
    return this.floatSymbol;
  }

  /**
   * Returns the limit symbol of the second section.
   * 
   * @return the limit symbol of the second section
   */
  public ElfSymbol getDoubleSymbol()
  {
    return this.doubleSymbol;
  }

  /**
   * Returns the base symbol of the third section.
   * 
   * @return the base symbol of the third section
   */
  public ElfSymbol getCharSymbol()
  {
    return this.charSymbol;
  }

  /**
   * Returns the limit symbol of the third section.
   * 
   * @return the limit symbol of the third section
   */
  public ElfSymbol getBooleanSymbol()
  {
    return this.booleanSymbol;
  }

  /**
   * Returns the base symbol of the fourth section.
   * 
   * @return the base symbol of the fourth section
   */
  public ElfSymbol getByteSymbol()
  {
    return this.byteSymbol;
  }

  /**
   * Returns the limit symbol of the fourth section.
   * 
   * @return the limit symbol of the fourth section
   */
  public ElfSymbol getShortSymbol()
  {
    return this.shortSymbol;
  }

  /**
   * Returns the string type symbol.
   * 
   * @return the string type symbol
   */
  public ElfSymbol getStringTypeSymbol()
  {
    return this.stringTypeSymbol;
  }

  /**
   * Returns the object symbol.
   * 
   * @return the object symbol
   */
  public ElfSymbol getObjectSymbol()
  {
    return this.objectSymbol;
  }

  /**
   * Returns the null symbol.
   * 
   * @return the null symbol
   */
  public ElfSymbol getNullSymbol()
  {
    return this.nullSymbol;
  }

  /**
   * Returns the array symbol.
   * 
   * @return the array symbol
   */
  public ElfSymbol getArraySymbol()
  {
    return this.arraySymbol;
  }

  /**
   * Returns the base symbol name of a section.
   * 
   * @param sectionName
   *            the section name bytes
   * @return the base symbol name string
   */
  private String baseSymbolName(byte[] sectionName)
  {
    return runtimeSymbolName(sectionName, "$$Base");
  }

  /**
   * Returns the limit symbol name of a section.
   * 
   * @param sectionName
   *            the section name bytes
   * @return the limit symbol name string
   */
  private String limitSymbolName(byte[] sectionName)
  {
    return runtimeSymbolName(sectionName, "$$Limit");
  }

  /**
   * Returns the runtime symbol name for a section with the given suffix.
   * 
   * @param sectionName
   *            the section name bytes
   * @param suffix
   *            the suffix to append ($$Base or $$Limit)
   * @return the mangled runtime symbol name
   */
  private String runtimeSymbolName(byte[] sectionName, String suffix)
  {
    String name = TextBuilder.decode(sectionName);
    // Every '.' becomes "_6". Example: ".a.b" with "$$Base" gives "__icetea___6a_6b$$Base".
    return "__icetea__" + name.replace(".", "_6") + suffix;
  }

  /**
   * Shifts all relocations and fixups by a given delta.
   * 
   * @param delta
   *            the offset delta to apply
   */
  public void shiftRelocations(int delta)
  {
    Iterator iterator;
    for (iterator = this.relocations.iterator(); iterator.hasNext();)
    {
      com.is2t.elf.sections.Relocation relocation = (com.is2t.elf.sections.Relocation) iterator.next();
      // Only pending entries move; relocations already flushed into sections keep their offsets.
      relocation.offset += delta;
    }
    for (iterator = this.fixups.iterator(); iterator.hasNext();)
    {
      com.is2t.elf.sections.RelocationWithAddend fixup = (com.is2t.elf.sections.RelocationWithAddend) iterator.next();
      fixup.offset += delta;
    }
  }

  /**
   * Returns the encoded section name of a resource, with '/' replaced by '.'.
   */
  public byte[] getResourceNameBytes(com.bravetor.soar.build.names.ResourceRef resourceRef)
  {
    // Every '/' becomes '.', and a leading '.' joins the name to the prefix. Example:
    // "img/logo.png" gives ".rodata.bravetor.resource.img.logo.png".
    String path = TextBuilder.decode(resourceRef.getName().toBytes()).replace('/', '.');
    return encodeConcatBytesText(BRAVETOR_RESOURCE_PREFIX, "." + path);
  }

  public byte[] getBravetorResourcesBytes()
  {
    return (byte[]) ((com.bravetor.platform.ByteEncoder) this.platform).encodeBytes(BRAVETOR_RESOURCES_NAME);
  }

  /**
   * Returns the linker for this builder.
   * 
   * @return the linker instance
   */
  public com.is2t.elf.core.Linker getLinker()
  {
    return this.linker;
  }

  /**
   * Adds a member to the group of the given anchor, keyed by the anchor's
   * name array.
   */
  public void addPendingRelocation(ElfSymbol anchor, ElfSymbol member)
  {
    byte[] anchorName = anchor.name;
    assert (anchorName.length != 0);
    // The map is keyed by the name array itself, and arrays hash by identity. Only the same array
    // instance finds an existing group, so two anchors whose names hold equal bytes in different
    // arrays get separate groups.
    RelocationGroup group = this.relocationGroups.get(anchorName);
    if (group == null)
    {
      group = new RelocationGroup(anchor);
      this.relocationGroups.put(anchorName, group);
    }
    group.addMember(member);
  }

  /**
   * Binds every group member to the section of its anchor, offset by the
   * anchor's value.
   */
  private void patchGroups()
  {
    // Runs from build() before attachSymbols, so every anchor must already be bound to a section.
    // placeSymbol set each member's value relative to its anchor, and adding anchor.value turns it
    // into a section offset. Example: an anchor at 32 with a member placed at 8 puts the member at
    // 40.
    for (byte[] key : this.relocationGroups.keySet())
    {
      RelocationGroup group = this.relocationGroups.get(key);
      ElfSymbol anchor = group.anchor;
      Section section = anchor.section;
      int anchorValue = anchor.value;
      assert (section != null);
      for (ElfSymbol member : group.members)
      {
        member.value += anchorValue;
        member.bindTo(section);
      }
    }
  }

  /**
   * Returns the platform for this builder.
   * 
   * @return the platform instance
   */
  public com.bravetor.platform.Platform getPlatform()
  {
    return this.platform;
  }

  /**
   * Return the build environment.
   * 
   * @return the build environment
   */
  public BuildEnvironment getEnvironment()
  {
    return this.env;
  }

  /**
   * Groups a set of members anchored around a single symbol.
   */
  static class RelocationGroup
  {
    /** The anchor symbol whose section holds the group. */
    public final ElfSymbol anchor;

    /** The member symbols placed within the anchor. */
    public final ArrayList<ElfSymbol> members;

    public RelocationGroup(ElfSymbol anchor)
    {
      this.anchor = anchor;
      this.members = new ArrayList();
    }

    /**
     * Adds a member symbol to the group.
     * 
     * @param member
     *            the symbol to add
     */
    public void addMember(ElfSymbol member)
    {
      this.members.add(member);
    }
  }

  /** A block opened by {@link CodeBuilder#beginBlock}. */
  static class PendingBlock
  {
    /**
     * The name of the section created when this block is the outermost one and closes.
     */
    protected byte[] name;
    protected int alignment;
    @Nullable
    protected ElfSymbol symbol;
    protected int startOffset;

    public PendingBlock(byte[] name, int alignment, @Nullable ElfSymbol symbol, int startOffset)
    {
      this.name = name;
      this.alignment = alignment;
      this.symbol = symbol;
      this.startOffset = startOffset;
    }
  }
}
