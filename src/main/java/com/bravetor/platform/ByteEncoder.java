package com.bravetor.platform;

/**
 * Encodes names given as UTF-8 bytes.
 */
public interface ByteEncoder {

    Object encodeBytes(byte[] bytes);
}
