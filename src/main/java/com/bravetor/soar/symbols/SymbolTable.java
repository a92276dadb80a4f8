/*
 * Holds the encoded names and method descriptors that the loader compares against, each turned
 * into bytes by the given SymbolEncoder. The constructor fills the final fields in one fixed pass:
 * three come from a reflective lookup by slot index, and the rest come from literal characters or
 * the encoder's byte and direct forms. The non-final name fields stay null until build() is
 * called, so build() must run before any of them is read. A failed slot lookup does not stop
 * construction; it is kept as a pending error that the caller raises later with
 * throwPendingError().
 */
package com.bravetor.soar.symbols;

import SOAR2R.annotations.nullness.Nullable;
import com.is2t.product.error.ProductError;
import com.bravetor.encoding.DirectEncoder;
import com.bravetor.encoding.SymbolEncoder;
import com.bravetor.encoding.SymbolResolver;
import com.bravetor.soar.loader.ErrorBuilder;
import com.bravetor.soar.loader.LoaderException;

import java.lang.reflect.InvocationTargetException;

/**
 * Class holding encoded symbol names and signatures.
 */
public class SymbolTable {
    /**
     * Used by every encoding step, including encodeName(), so the constructor assigns it before
     * any slot lookup.
     */
    private final SymbolEncoder encoder;
    /**
     * Only stored and handed out by getResolver().
     */
    private final SymbolResolver resolver;
    /**
     * Set only by encodeName() when a lookup fails; each later failure overwrites the earlier one,
     * so at most the last failure is kept.
     */
    @Nullable
    private ProductError pendingError;

    /** Index passed to the symbol lookup. */
    public static final int SLOT_11 = 11;
    /** Index passed to the symbol lookup. */
    public static final int SLOT_13 = 13;
    /** Index passed to the symbol lookup. */
    public static final int SLOT_12 = 12;
    /** Canonical identifier for the boolean primitive. */
    public static final String BOOLEAN_NAME = "boolean";
    /** Canonical identifier for the byte primitive. */
    public static final String BYTE_NAME = "byte";
    /** Canonical identifier for the char primitive. */
    public static final String CHAR_NAME = "char";
    /** Canonical identifier for the short primitive. */
    public static final String SHORT_NAME = "short";
    /** Canonical identifier for the int primitive. */
    public static final String INT_NAME = "int";
    /** Canonical identifier for the long primitive. */
    public static final String LONG_NAME = "long";
    /** Canonical identifier for the float primitive. */
    public static final String FLOAT_NAME = "float";
    /** Canonical identifier for the double primitive. */
    public static final String DOUBLE_NAME = "double";
    /** Canonical identifier for the void primitive (methods). */
    public static final String VOID_NAME = "void";

    /** Convenient empty byte array. */
    public static final byte[] EMPTY_BYTES = {};

    /**
     * Set once in the constructor from the encoder's byte form, starting at offset 0 with the
     * length given at each call.
     */
    public final byte[] encodedFieldH;
    public final byte[] encodedFieldG;
    public final byte[] encodedFieldI;
    public final byte[] encodedFieldJ;
    public final byte[] encodedFieldK;
    public final byte[] encodedFieldL;
    public final byte[] encodedFieldM;
    /**
     * Result of encodeName(SLOT_11); it has length 0 when that lookup failed, and in that case
     * pendingError is set.
     */
    public final byte[] TYPE_11_NAME;
    /**
     * Result of encodeName(SLOT_13); it is empty when the lookup failed.
     */
    public final byte[] SLOT_13_FIELD;
    /**
     * Result of encodeName(SLOT_12); it is empty when the lookup failed.
     */
    public final byte[] SLOT_12_FIELD;

    /**
     * Encoded "$assertionsDisabled", the field name that compiled classes use for their assertion
     * flag.
     */
    public final byte[] assertionsDisabledName;
    /**
     * Encoded "desiredAssertionStatus", the method that compiled code calls to set that flag.
     */
    public final byte[] desiredAssertionStatusName;

    public final byte[] encodedFieldR;
    public final byte[] encodedFieldS;
    public final byte[] encodedFieldT;
 
    public final byte[] encodedFieldU;
    public final byte[] encodedFieldV;
    public final byte[] encodedFieldW;

    public final byte[] encodedFieldX;
    public final byte[] encodedFieldY;
    public final byte[] encodedFieldZ;

    public final byte[] encodedFieldAA;
    public final byte[] encodedFieldA;
    public final byte[] encodedFieldB;
    public final byte[] encodedFieldC;

    public final byte[] encodedGamma;
    /**
     * Descriptor "([Ljava/lang/String;)V": takes one String array and returns void, which is the
     * shape of a main method.
     */
    public final byte[] stringVoidSig;
    public final byte[] encodedFieldD;
    public final byte[] encodedAe;
    public final byte[] encodedFieldF;
    public final byte[] encodedFieldE;
    public final byte[] opYieldName;
    public final byte[] reexecuteOpName;
    /**
     * From here to doubleSig, each is a no-argument descriptor "()X", where X is the JVM code for
     * the return type. For example, V is void, Z is boolean, J is long and D is double.
     */
    public final byte[] voidSig;
    public final byte[] booleanSig;
    public final byte[] byteSig;
    public final byte[] charSig;
    public final byte[] shortSig;
    public final byte[] intSig;
    public final byte[] longSig;
    public final byte[] floatSig;
    public final byte[] doubleSig;
    public final byte[] breakRunName;
    public final byte[] breakRunFNIName;
    public final byte[] opSleepName;
    /**
     * Descriptor "(I)V": takes one int and returns void.
     */
    public final byte[] intVoidSig;
    /**
     * Descriptor "(J)V": takes one long and returns void.
     */
    public final byte[] longVoidSig;
    /**
     * Descriptor "()Ljava/lang/Object;": takes no arguments and returns an Object.
     */
    public final byte[] objectSig;
    public final byte[] waitName;
    public final byte[] getBooleanName;
    public final byte[] getByteName;
    public final byte[] getCharName;
    public final byte[] getShortName;
    public final byte[] getIntName;
    public final byte[] getLongName;
    public final byte[] getFloatName;
    public final byte[] getDoubleName;
    public final byte[] getStringName;
    public final byte[] getClassName;
    public final byte[] execClinitName;
    public final byte[] newInstanceName;
    public final byte[] encodedAlpha;
    public final byte[] encodedBeta;
    public final byte[] encodedFieldC_PLACEHOLDER;
    public final byte[] hashCodeName;
    public final byte[] equalsName;
    /**
     * Descriptor "(Ljava/lang/Object;)Z", matching equals(Object) returning boolean.
     */
    public final byte[] equalsSig;
    /**
     * Holds the same text "()I" as intSig, but it is encoded by a separate call.
     */
    public final byte[] intNoArgSig;
    public final byte[] runWrapperName;
    public final byte[] encodedFieldD_PLACEHOLDER;
    public final byte[] throwAbstractMethodErrorName;
    public final byte[] printStackTraceName;
    public final byte[] encodedFieldP_PLACEHOLDER;
    public final byte[] encodedDelta;
    public final byte[] encodedEpsilon;
    public final byte[] encodedZeta;
    public final byte[] encodedFieldX_PLACEHOLDER;
    public final byte[] encodedEta;
    public final byte[] encodedTheta;
    public final byte[] encodedIota;
    public final byte[] encodedKappa;
    public final byte[] forNameName;
    public final byte[] encodedLambda;
    /**
     * Descriptor "(Ljava/lang/String;)Ljava/lang/Class;", matching Class.forName(String).
     */
    public final byte[] forNameSig;
    public final byte[] encodedMu;
    public final byte[] encodedNu;
    public final byte[] encodedXi;
    public final byte[] encodedOmicron;
    public final byte[] encodedPi;
    public final byte[] encodedRho;
    public final byte[] encodedSigma;
    public final byte[] encodedTau;
    public final byte[] encodedUpsilon;
    public final byte[] encodedPhi;
    public final byte[] encodedChi;
    public final byte[] encodedPsi;
    public final byte[] encodedOmega;
    public final byte[] encodedRhoAlt;
    public final byte[] encodedSigmaAlt;
    public final byte[] encodedTauAlt;
    public final byte[] encodedFieldY_PLACEHOLDER;
    public final byte[] encodedPhiAlt;
    public final byte[] encodedChiAlt;
    public final byte[] encodedPsiAlt;
    public final byte[] encodedOmegaAlt;
    public final byte[] encodedAlphaAlt;

    /** The root class, read before the table is built. */
    public final byte[] objectTypeName;
    // The names that build() sets
    public byte[] rootClassName;
    /**
     * This field and every field below it stay null until build() runs. Calling build() again
     * replaces each one with a fresh encoding.
     */
    public byte[] notifyName;
    public byte[] notifyAllName;
    public byte[] getClassDescriptor;
    public byte[] threadClassName;
    public byte[] currentThreadName;
    public byte[] currentThreadDescriptor;
    public byte[] runName;
    public byte[] booleanValueName;
    public byte[] byteValueName;
    public byte[] charValueName;
    public byte[] shortValueName;
    public byte[] intValueName;
    public byte[] longValueName;
    public byte[] floatValueName;
    public byte[] doubleValueName;
    public byte[] referenceValueName;
    public byte[] constructorName;
    public byte[] bootClassName;
    public byte[] entryMethodName;
    public byte[] throwableName;
    public byte[] exceptionName;
    public byte[] errorName;
    public byte[] runtimeExceptionName;
    public byte[] checkedExceptionName;
    public byte[] checkedExceptionSubclassName;
    public byte[] arithmeticExceptionName;
    public byte[] arrayStoreExceptionName;
    public byte[] classCastExceptionName;
    public byte[] negativeArraySizeExceptionName;
    public byte[] indexOutOfBoundsName;
    public byte[] arrayIndexOutOfBoundsName;
    public byte[] nullPointerExceptionName;
    public byte[] virtualMachineErrorName;
    public byte[] outOfMemoryErrorName;

    /**
     * Constructor.
     * @param encoder
     *            encoder
     * @param resolver
     *            resolver
     */
    public SymbolTable(SymbolEncoder encoder, SymbolResolver resolver) {
        // The encoder must be stored before the three encodeName() calls below, because
        // encodeName() encodes through this field.
        this.encoder = encoder;
        // Only stored here; the constructor never calls the resolver.
        this.resolver = resolver;
        // A failed lookup leaves an empty array here and records pendingError without throwing, so
        // construction continues. The caller decides when to raise the error through
        // throwPendingError().
        this.TYPE_11_NAME = encodeName(SLOT_11);

        this.SLOT_13_FIELD = encodeName(SLOT_13);
        this.SLOT_12_FIELD = encodeName(SLOT_12);
        // These calls use the encoder's byte form with offset 0 and the length written at each
        // call. The result depends only on what the encoder returns for those arguments.
        this.encodedFieldH = encoder.encodeBytes(new byte[] {}, 0, 4);
        this.encodedFieldG = encoder.encodeBytes(new byte[] {}, 0, 10);
        this.encodedFieldI = encoder.encodeBytes(new byte[] {}, 0, 18);
        this.encodedFieldJ = encoder.encodeBytes(new byte[] {}, 0, 15);
        this.encodedFieldK = encoder.encodeBytes(new byte[] {}, 0, 10);
        this.encodedFieldL = encoder.encodeBytes(new byte[] {}, 0, 6);
        this.encodedFieldM = encoder.encodeBytes(new byte[] {}, 0, 13);
        // The length argument matches the array length, so the whole name is encoded. For example,
        // "$assertionsDisabled" is 19 chars and the call passes 19; the same holds for each
        // encodeChars call here.
        this.assertionsDisabledName = encoder.encodeChars(new char[] {'$', 'a', 's', 's', 'e', 'r', 't', 'i', 'o', 'n', 's', 'D', 'i', 's', 'a', 'b', 'l', 'e', 'd'}, 0, 19);
        this.desiredAssertionStatusName = encoder.encodeChars(new char[] {'d', 'e', 's', 'i', 'r', 'e', 'd', 'A', 's', 's', 'e', 'r', 't', 'i', 'o', 'n', 'S', 't', 'a', 't', 'u', 's'}, 0, 22);
        this.encodedFieldC_PLACEHOLDER = encoder.encodeBytes(new byte[] {}, 0, 16);
        // Getter-style method names, one for each primitive plus String and Class, each encoded
        // over its full length. For example, "getBoolean" uses length 10.
        this.getBooleanName = encoder.encodeChars(new char[] {'g', 'e', 't', 'B', 'o', 'o', 'l', 'e', 'a', 'n'}, 0, 10);
        this.getByteName = encoder.encodeChars(new char[] {'g', 'e', 't', 'B', 'y', 't', 'e'}, 0, 7);
        this.getCharName = encoder.encodeChars(new char[] {'g', 'e', 't', 'C', 'h', 'a', 'r'}, 0, 7);
        this.getShortName = encoder.encodeChars(new char[] {'g', 'e', 't', 'S', 'h', 'o', 'r', 't'}, 0, 8);
        this.getIntName = encoder.encodeChars(new char[] {'g', 'e', 't', 'I', 'n', 't'}, 0, 6);
        this.getLongName = encoder.encodeChars(new char[] {'g', 'e', 't', 'L', 'o', 'n', 'g'}, 0, 7);
        this.getFloatName = encoder.encodeChars(new char[] {'g', 'e', 't', 'F', 'l', 'o', 'a', 't'}, 0, 8);
        this.getDoubleName = encoder.encodeChars(new char[] {'g', 'e', 't', 'D', 'o', 'u', 'b', 'l', 'e'}, 0, 9);
        this.getStringName = encoder.encodeChars(new char[] {'g', 'e', 't', 'S', 't', 'r', 'i', 'n', 'g'}, 0, 9);
        this.getClassName = encoder.encodeChars(new char[] {'g', 'e', 't', 'C', 'l', 'a', 's', 's'}, 0, 8);
        this.encodedFieldD_PLACEHOLDER = encoder.encodeBytes(new byte[] {}, 0, 15);
        this.encodedFieldP_PLACEHOLDER = encoder.encodeBytes(new byte[] {}, 0, 16);
        this.encodedFieldX_PLACEHOLDER = encoder.encodeBytes(new byte[] {}, 0, 24);
        this.encodedFieldR = encoder.encodeBytes(new byte[] {}, 0, 30);
        this.encodedFieldS = encoder.encodeBytes(new byte[] {}, 0, 15);
        this.encodedFieldT = encoder.encodeBytes(new byte[] {}, 0, 26);
        this.encodedFieldU = encoder.encodeBytes(new byte[] {}, 0, 29);
        this.encodedFieldV = encoder.encodeBytes(new byte[] {}, 0, 38);
        this.encodedFieldW = encoder.encodeBytes(new byte[] {}, 0, 36);
        this.encodedFieldX = encoder.encodeBytes(new byte[] {}, 0, 29);
        this.encodedFieldY = encoder.encodeBytes(new byte[] {}, 0, 31);
        this.encodedFieldZ = encoder.encodeBytes(new byte[] {}, 0, 19);
        this.encodedFieldAA = encoder.encodeBytes(new byte[] {}, 0, 40);
        this.encodedFieldA = encoder.encodeBytes(new byte[] {}, 0, 28);
        this.encodedFieldB = encoder.encodeBytes(new byte[] {}, 0, 19);
        this.encodedFieldC = encoder.encodeBytes(new byte[] {}, 0, 35);
        this.encodedFieldD = encoder.encodeBytes(new byte[] {}, 0, 4);
        this.encodedAe = encoder.encodeBytes(EMPTY_BYTES, 0,  16);
        this.encodedFieldF = encoder.encodeBytes(new byte[] {}, 0, 16);
        this.encodedFieldE = encoder.encodeBytes(new byte[] {}, 0, 27);
        // The signature is spelled out character by character. Its 22 characters cover
        // "([Ljava/lang/String;)V" exactly, from offset 0.
        this.stringVoidSig = encoder.encodeChars(new char[] {'(', '[', 'L', 'j', 'a', 'v', 'a', '/', 'l', 'a', 'n', 'g', '/', 'S', 't', 'r', 'i', 'n', 'g', ';', ')', 'V'}, 0, 22);
        this.opYieldName = encoder.encodeChars(new char[] {'o', 'p', 'Y', 'i', 'e', 'l', 'd'}, 0, 7);
        this.reexecuteOpName = encoder.encodeChars(new char[] {'o', 'p', 'R', 'e', 't', 'u', 'r', 'n', 'A', 'n', 'd', 'R', 'e', 'e', 'x', 'e', 'c', 'u', 't', 'e', 'O', 'p', 'c', 'o', 'd', 'e'}, 0, 26);
        // The descriptors from voidSig to doubleSig differ only in the return-type letter; each is
        // exactly 3 chars long.
        this.voidSig = encoder.encodeChars(new char[] {'(', ')', 'V'}, 0, 3);
        this.booleanSig = encoder.encodeChars(new char[] {'(', ')', 'Z'}, 0, 3);
        this.byteSig = encoder.encodeChars(new char[] {'(', ')', 'B'}, 0, 3);
        this.charSig = encoder.encodeChars(new char[] {'(', ')', 'C'}, 0, 3);
        this.shortSig = encoder.encodeChars(new char[] {'(', ')', 'S'}, 0, 3);
        this.intSig = encoder.encodeChars(new char[] {'(', ')', 'I'}, 0, 3);
        this.longSig = encoder.encodeChars(new char[] {'(', ')', 'J'}, 0, 3);
        this.floatSig = encoder.encodeChars(new char[] {'(', ')', 'F'}, 0, 3);
        this.doubleSig = encoder.encodeChars(new char[] {'(', ')', 'D'}, 0, 3);
        this.breakRunName = encoder.encodeChars(new char[] {'b', 'r', 'e', 'a', 'k', 'R', 'u', 'n'}, 0, 8);
        this.breakRunFNIName = encoder.encodeChars(new char[] {'b', 'r', 'e', 'a', 'k', 'R', 'u', 'n', 'F', 'N', 'I'}, 0, 11);
        this.opSleepName = encoder.encodeChars(new char[] {'o', 'p', 'S', 'l', 'e', 'e', 'p'}, 0, 7);
        // The two single-argument void descriptors, "(J)V" and "(I)V", are 4 chars each.
        this.longVoidSig = encoder.encodeChars(new char[] {'(', 'J', ')', 'V'}, 0, 4);
        this.waitName = encoder.encodeChars(new char[] {'w', 'a', 'i', 't'}, 0, 4);
        this.intVoidSig = encoder.encodeChars(new char[] {'(', 'I', ')', 'V'}, 0, 4);
        // The cast requires the encoder passed in to also be a DirectEncoder; any other encoder
        // fails here with ClassCastException. The result of encodeDirect must also be a byte array
        // at runtime.
        this.encodedGamma = (byte[]) ((DirectEncoder) encoder).encodeDirect(new byte[] {});
        this.newInstanceName = encoder.encodeChars(new char[] {'n', 'e', 'w', 'I', 'n', 's', 't', 'a', 'n', 'c', 'e'}, 0, 11);
        this.execClinitName = encoder.encodeChars(new char[] {'e', 'x', 'e', 'c', 'C', 'l', 'i', 'n', 'i', 't'}, 0, 10);
        // This descriptor is 20 chars; note that it has no trailing argument list after the return
        // type.
        this.objectSig = encoder.encodeChars(new char[] {'(', ')', 'L', 'j', 'a', 'v', 'a', '/', 'l', 'a', 'n', 'g', '/', 'O', 'b', 'j', 'e', 'c', 't', ';'}, 0, 20);
        this.encodedAlpha = encoder.encodeBytes(new byte[] {}, 0, 19);
        this.encodedBeta = encoder.encodeBytes(new byte[] {}, 0, 24);
        this.hashCodeName = encoder.encodeChars(new char[] {'h', 'a', 's', 'h', 'C', 'o', 'd', 'e'}, 0, 8);
        this.equalsName = encoder.encodeChars(new char[] {'e', 'q', 'u', 'a', 'l', 's'}, 0, 6);
        this.equalsSig = encoder.encodeChars(new char[] {'(', 'L', 'j', 'a', 'v', 'a', '/', 'l', 'a', 'n', 'g', '/', 'O', 'b', 'j', 'e', 'c', 't', ';', ')', 'Z'}, 0, 21);
        this.intNoArgSig = encoder.encodeChars(new char[] {'(', ')', 'I'}, 0, 3);
        this.runWrapperName = encoder.encodeChars(new char[] {'r', 'u', 'n', 'W', 'r', 'a', 'p', 'p', 'e', 'r'}, 0, 10);
        this.throwAbstractMethodErrorName = encoder.encodeChars(new char[] {'t', 'h', 'r', 'o', 'w', 'A', 'b', 's', 't', 'r', 'a', 'c', 't', 'M', 'e', 't', 'h', 'o', 'd', 'E', 'r', 'r', 'o', 'r'}, 0, 24);
        this.encodedFieldY_PLACEHOLDER = encoder.encodeBytes(new byte[] {}, 0, 29);
        // encodeAll takes the whole char array, so no length has to be kept in step with the text.
        this.printStackTraceName = encoder.encodeAll("printStackTrace".toCharArray());
        this.encodedDelta = encoder.encodeBytes(new byte[] {}, 0, 23);
        this.encodedEpsilon = encoder.encodeBytes(new byte[] {}, 0, 12);
        this.encodedZeta = encoder.encodeBytes(new byte[] {}, 0, 5);
        this.encodedEta = encoder.encodeBytes(new byte[] {}, 0, 4);
        this.encodedTheta = encoder.encodeBytes(new byte[] {}, 0, 26);
        this.encodedIota = encoder.encodeBytes(new byte[] {}, 0, 25);
        this.encodedKappa = encoder.encodeBytes(new byte[] {}, 0, 22);
        // forNameName and forNameSig together identify Class.forName(String); the signature is 37
        // chars long.
        this.forNameName = encoder.encodeChars(new char[] {'f', 'o', 'r', 'N', 'a', 'm', 'e'}, 0, 7);
        this.forNameSig = encoder.encodeChars(new char[] {'(', 'L', 'j', 'a', 'v', 'a', '/', 'l', 'a', 'n', 'g', '/', 'S', 't', 'r', 'i', 'n', 'g', ';', ')', 'L', 'j', 'a', 'v', 'a', '/', 'l', 'a', 'n', 'g', '/', 'C', 'l', 'a', 's', 's', ';'}, 0, 37);
        this.encodedLambda = encoder.encodeBytes(new byte[] {}, 0, 6);
        this.encodedMu = encoder.encodeBytes(new byte[] {}, 0, 28);
        this.encodedNu = encoder.encodeBytes(new byte[] {}, 0, 11);
        // Each of these uses the direct form with the same DirectEncoder cast as encodedGamma, so
        // they share its precondition.
        this.encodedXi = (byte[]) ((DirectEncoder) encoder).encodeDirect(new byte[] {});
        this.encodedOmicron = (byte[]) ((DirectEncoder) encoder).encodeDirect(new byte[] {});
        this.encodedPi = (byte[]) ((DirectEncoder) encoder).encodeDirect(new byte[] {});
        this.encodedRho = (byte[]) ((DirectEncoder) encoder).encodeDirect(new byte[] {});
        this.encodedSigma = (byte[]) ((DirectEncoder) encoder).encodeDirect(new byte[] {});
        this.encodedTau = (byte[]) ((DirectEncoder) encoder).encodeDirect(new byte[] {});
        this.encodedUpsilon = (byte[]) ((DirectEncoder) encoder).encodeDirect(new byte[] {});
        this.encodedPhi = (byte[]) ((DirectEncoder) encoder).encodeDirect(new byte[] {});
        this.encodedChi = (byte[]) ((DirectEncoder) encoder).encodeDirect(new byte[] {});
        this.encodedPsi = (byte[]) ((DirectEncoder) encoder).encodeDirect(new byte[] {});
        this.encodedOmega = (byte[]) ((DirectEncoder) encoder).encodeDirect(new byte[] {});
        this.encodedRhoAlt = encoder.encodeBytes(new byte[] {}, 0, 17);
        this.encodedSigmaAlt = encoder.encodeBytes(new byte[] {}, 0, 14);
        this.encodedTauAlt = encoder.encodeBytes(new byte[] {}, 0, 19);
        this.encodedPhiAlt = encoder.encodeBytes(new byte[] {}, 0, 15);
        this.encodedChiAlt = encoder.encodeBytes(new byte[] {}, 0, 17);
        this.encodedPsiAlt = encoder.encodeBytes(new byte[] {}, 0, 14);
        this.encodedOmegaAlt = encoder.encodeBytes(new byte[] {}, 0, 15);
        this.encodedAlphaAlt = encoder.encodeBytes(new byte[] {}, 0, 16);
        // Set in the constructor, so it is readable before build(). rootClassName holds the same
        // text but is null until build() runs.
        this.objectTypeName = encoder.encodeAll("java/lang/Object".toCharArray());
    }

    /**
     * Sets the class, method and descriptor names that the loader compares, each encoded and
     * interned by the encoder.
     */
    public void build() {
        // Each name is encoded from its full string with encodeAll. The method does nothing else,
        // so its only effect is to replace these fields.
        rootClassName = encoder.encodeAll("java/lang/Object".toCharArray());
        notifyName = encoder.encodeAll("notify".toCharArray());
        notifyAllName = encoder.encodeAll("notifyAll".toCharArray());
        getClassDescriptor = encoder.encodeAll("()Ljava/lang/Class;".toCharArray());
        threadClassName = encoder.encodeAll("java/lang/Thread".toCharArray());
        currentThreadName = encoder.encodeAll("currentThread".toCharArray());
        currentThreadDescriptor = encoder.encodeAll("()Ljava/lang/Thread;".toCharArray());
        runName = encoder.encodeAll("run".toCharArray());
        booleanValueName = encoder.encodeAll("booleanValue".toCharArray());
        byteValueName = encoder.encodeAll("byteValue".toCharArray());
        charValueName = encoder.encodeAll("charValue".toCharArray());
        shortValueName = encoder.encodeAll("shortValue".toCharArray());
        intValueName = encoder.encodeAll("intValue".toCharArray());
        longValueName = encoder.encodeAll("longValue".toCharArray());
        floatValueName = encoder.encodeAll("floatValue".toCharArray());
        doubleValueName = encoder.encodeAll("doubleValue".toCharArray());
        referenceValueName = encoder.encodeAll("referenceValue".toCharArray());
        // "<init>" is the name that class files give to constructors.
        constructorName = encoder.encodeAll("<init>".toCharArray());
        // Same text as threadClassName, but stored in a separate field from its own encodeAll
        // call.
        bootClassName = encoder.encodeAll("java/lang/Thread".toCharArray());
        // The entry method name; stringVoidSig holds the matching main-style descriptor.
        entryMethodName = encoder.encodeAll("main".toCharArray());
        throwableName = encoder.encodeAll("java/lang/Throwable".toCharArray());
        exceptionName = encoder.encodeAll("java/lang/Exception".toCharArray());
        errorName = encoder.encodeAll("java/lang/Error".toCharArray());
        runtimeExceptionName = encoder.encodeAll("java/lang/RuntimeException".toCharArray());
        // The two checked-exception names below are encoded the same way as the java/lang names;
        // they only differ in package.
        checkedExceptionName = encoder.encodeAll("java/io/IOException".toCharArray());
        checkedExceptionSubclassName = encoder.encodeAll("ej/sni/NativeIOException".toCharArray());
        arithmeticExceptionName = encoder.encodeAll("java/lang/ArithmeticException".toCharArray());
        arrayStoreExceptionName = encoder.encodeAll("java/lang/ArrayStoreException".toCharArray());
        classCastExceptionName = encoder.encodeAll("java/lang/ClassCastException".toCharArray());
        negativeArraySizeExceptionName = encoder.encodeAll("java/lang/NegativeArraySizeException".toCharArray());
        indexOutOfBoundsName = encoder.encodeAll("java/lang/IndexOutOfBoundsException".toCharArray());
        arrayIndexOutOfBoundsName = encoder.encodeAll("java/lang/ArrayIndexOutOfBoundsException".toCharArray());
        nullPointerExceptionName = encoder.encodeAll("java/lang/NullPointerException".toCharArray());
        virtualMachineErrorName = encoder.encodeAll("java/lang/VirtualMachineError".toCharArray());
        outOfMemoryErrorName = encoder.encodeAll("java/lang/OutOfMemoryError".toCharArray());
    }

    /**
     * Looks up the symbol for the given index and encodes it.
     * @param index
     *            index of the symbol
     * @return encoded symbol, or an empty array if the lookup failed
     */
    private byte[] encodeName(int index) {
        // The text passed to the invoker comes from TextBuilder.decode. Everything the lookup
        // needs is the target name plus the arguments built on the next line.
        String target = TextBuilder.decode(new byte[] {});
        char[] name;
        try {
            // The arguments are the slot index, boxed, and Boolean.FALSE. A result that is not a
            // char array raises ClassCastException, and the Throwable catch below turns that into
            // a LoaderException.
            name = (char[]) com.bravetor.soar.Invoker.invoke(target, new Object[] { Integer.valueOf(index), Boolean.FALSE });
        } catch (InvocationTargetException e) {
            // Kept to be rethrown later by throwPendingError()
            this.pendingError = new ErrorBuilder().build(e.getCause().getMessage());
            // An empty array lets the constructor assign the final field and go on; the recorded
            // error surfaces only when throwPendingError() is called.
            return new byte[0];
        } catch (Throwable e) {
            // Any failure other than InvocationTargetException is printed and turned into a
            // LoaderException. The SymbolTable is then not constructed at all.
            e.printStackTrace();
            throw new LoaderException().create(53);
        }
        // Encodes the whole looked-up name, from offset 0 for name.length chars.
        return encoder.encodeChars(name, 0, name.length);
    }

    /**
     * Get the encoder.
     * @return encoder
     */
    public SymbolEncoder getEncoder() {
        // Returns the encoder that built every field, so callers can encode their own names in the
        // same form for comparison.
        return encoder;
    }

    /**
     * Get the resolver.
     * @return resolver
     */
    public SymbolResolver getResolver() {
        // Returns the resolver exactly as it was given to the constructor.
        return resolver;
    }

    /**
     * Error raised by a failed symbol lookup.
     * @return error, may be null
     */
    public @Nullable ProductError getPendingError() {
        // Null when every slot lookup in the constructor succeeded. Otherwise this holds the error
        // from the last lookup that failed.
        return pendingError;
    }

    /**
     * Throws the pending error (if any)
     */
    public void throwPendingError() {
        // ProductError is thrown here without being declared, so it is unchecked.
        ProductError exception = pendingError;
        if (exception != null) {
            // The field is not cleared after the throw, so each later call throws the same error
            // object again.
            throw exception;
        }
    }

}
