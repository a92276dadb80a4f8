package com.bravetor.buffer;

import com.bravetor.encoding.DirectEncoder;
import com.bravetor.encoding.SymbolEncoder;
import com.bravetor.soar.symbols.TextBuilder;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.HashMap;

/**
 * Interning pool of byte arrays: arrays of equal content come back as one array, so that names
 * can be compared by reference.
 */
public class ByteArrayPool implements SymbolEncoder, DirectEncoder {
    private final HashMap<ByteBuffer, byte[]> arrays;

    public ByteArrayPool(int capacity) {
        this.arrays = new HashMap<>(capacity);
    }

    /** Returns the pooled array equal to the given one, pooling it when absent. */
    public byte[] intern(byte[] bytes) {
        byte[] pooled = arrays.putIfAbsent(ByteBuffer.wrap(bytes), bytes);
        return pooled == null ? bytes : pooled;
    }

    /**
     * Returns the pooled array equal to the given range; when absent, pools a copy of the range if
     * add is set, and returns null otherwise.
     */
    public byte[] find(byte[] bytes, int start, int length, boolean add) {
        byte[] pooled = arrays.get(ByteBuffer.wrap(bytes, start, length));
        if (pooled == null && add) {
            pooled = intern(Arrays.copyOfRange(bytes, start, start + length));
        }
        return pooled;
    }

    public Object apply(Object value) {
        return intern((byte[]) value);
    }

    @Override
    public byte[] encodeBytes(byte[] source, int start, int length) {
        return intern(Arrays.copyOfRange(source, start, start + length));
    }

    @Override
    public byte[] encodeChars(char[] source, int start, int length) {
        return intern(TextBuilder.toBytes(new String(source, start, length)));
    }

    @Override
    public byte[] encodeAll(char[] source) {
        return encodeChars(source, 0, source.length);
    }

    @Override
    public Object encodeDirect(byte[] bytes) {
        return intern(bytes);
    }
}
