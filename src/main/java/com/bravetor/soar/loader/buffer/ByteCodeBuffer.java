package com.bravetor.soar.loader.buffer;

import java.util.Arrays;

/**
 * Growable byte buffer written at given positions, with integers in a chosen byte order. Its
 * content starts at index 0 of its array.
 */
public class ByteCodeBuffer {
    private byte[] bytes;
    private final boolean bigEndian;

    public ByteCodeBuffer(int capacity, boolean bigEndian) {
        this.bytes = new byte[capacity];
        this.bigEndian = bigEndian;
    }

    /** Returns the array index of position 0. */
    public int getBase() {
        return 0;
    }

    /** Grows the buffer so it holds at least size bytes. */
    public void ensureSize(int size) {
        if (size > bytes.length) {
            bytes = Arrays.copyOf(bytes, Math.max(size, bytes.length * 2));
        }
    }

    public void putInt(int position, int value) {
        ensureSize(position + 4);
        for (int i = 0; i < 4; i++) {
            int shift = bigEndian ? 24 - 8 * i : 8 * i;
            bytes[position + i] = (byte) (value >>> shift);
        }
    }

    /** Copies length bytes of source from start to the given position. */
    public void put(byte[] source, int start, int position, int length) {
        System.arraycopy(source, start, bytes, position, length);
    }

    public byte[] copy(int start, int length) {
        return Arrays.copyOfRange(bytes, start, start + length);
    }

    /** Removes length bytes at start: the bytes after them move down and zeros fill the end. */
    public void remove(int start, int length) {
        System.arraycopy(bytes, start + length, bytes, start, bytes.length - start - length);
        Arrays.fill(bytes, bytes.length - length, bytes.length, (byte) 0);
    }
}
