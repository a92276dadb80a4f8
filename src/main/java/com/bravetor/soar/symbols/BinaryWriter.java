package com.bravetor.soar.symbols;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

/**
 * Writes the bytes of a definition in the target's byte order, with a table of literals patched
 * once their values are known.
 */
public class BinaryWriter {
    public final ByteArrayOutputStream output;
    private final boolean bigEndian;
    private int[] literals = new int[4];
    private int literalCount;

    public BinaryWriter(int capacity, boolean bigEndian) {
        this.output = new ByteArrayOutputStream(capacity);
        this.bigEndian = bigEndian;
    }

    /** Reserves a literal and returns its index. */
    public int allocateLiteral() {
        if (literalCount == literals.length) {
            literals = Arrays.copyOf(literals, literalCount * 2);
        }
        return literalCount++;
    }

    public void setLiteral(int value, int literal) {
        literals[literal] = value;
    }

    public int[] getLiterals() {
        return Arrays.copyOf(literals, literalCount);
    }

    public int size() {
        return output.size();
    }

    public void writeByte(int value) {
        output.write(value);
    }

    public void writeChar(char value) {
        writeBytes(value, 2);
    }

    public void writeWord(int value) {
        writeBytes(value, 4);
    }

    private void writeBytes(long value, int count) {
        for (int i = 0; i < count; i++) {
            output.write((int) (value >>> 8 * (bigEndian ? count - 1 - i : i)));
        }
    }
}
