package com.bravetor.soar.symbols;

import java.nio.charset.StandardCharsets;

/**
 * Builds texts from characters and encoded names, and converts between the two forms.
 */
public class TextBuilder {
    private final StringBuilder text;

    public TextBuilder() {
        this("");
    }

    public TextBuilder(String start) {
        this.text = new StringBuilder(start);
    }

    /** Decodes encoded name bytes into text. */
    public static String decode(byte[] bytes) {
        return new String(bytes, StandardCharsets.UTF_8);
    }

    /** Encodes a text into name bytes. */
    public static byte[] toBytes(String text) {
        return text.getBytes(StandardCharsets.UTF_8);
    }

    public TextBuilder appendText(String value) {
        text.append(value);
        return this;
    }

    public TextBuilder append(char value) {
        text.append(value);
        return this;
    }

    /** Appends a single byte as its character. */
    public TextBuilder append(byte value) {
        return append((char) value);
    }

    public TextBuilder append(byte[] bytes) {
        return appendRange(bytes, 0, bytes.length);
    }

    /** Appends the bytes from start (inclusive) to end (exclusive). */
    public TextBuilder appendRange(byte[] bytes, int start, int end) {
        text.append(new String(bytes, start, end - start, StandardCharsets.UTF_8));
        return this;
    }

    @Override
    public String toString() {
        return text.toString();
    }
}
