package com.bravetor.soar.loader.codegen;

import com.bravetor.soar.symbols.BinaryWriter;

/**
 * Writes numbers in the compact form of definitions: zigzag then seven bits a byte, low bits
 * first, the high bit set on each byte but the last.
 */
public class Encoder {

    public static void write(BinaryWriter writer, int value) {
        write(writer, (long) value);
    }

    public static void write(BinaryWriter writer, long value) {
        long bits = value << 1 ^ value >> 63;
        while ((bits & ~0x7FL) != 0) {
            writer.writeByte((int) (bits & 0x7F | 0x80));
            bits >>>= 7;
        }
        writer.writeByte((int) bits);
    }
}
