package com.bravetor.platform;

/**
 * Encodes names into the bytes of an object file.
 */
public interface Platform {

    byte[] encodeChars(char[] chars);
}
