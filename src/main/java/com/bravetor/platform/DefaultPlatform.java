package com.bravetor.platform;

import com.bravetor.soar.symbols.TextBuilder;

import java.nio.charset.Charset;
import java.util.Arrays;

/**
 * Platform that encodes names in the charset it is configured with.
 */
public class DefaultPlatform implements Platform, ByteEncoder {
    private final Charset charset;

    public DefaultPlatform(Charset charset) {
        this.charset = charset;
    }

    @Override
    public byte[] encodeChars(char[] chars) {
        return new String(chars).getBytes(charset);
    }

    @Override
    public byte[] encodeBytes(byte[] bytes) {
        return TextBuilder.decode(bytes).getBytes(charset);
    }

    /** Encodes the UTF-8 bytes from start (inclusive) to end (exclusive). */
    public byte[] encodeRange(byte[] bytes, int start, int end) {
        return encodeBytes(Arrays.copyOfRange(bytes, start, end));
    }
}
