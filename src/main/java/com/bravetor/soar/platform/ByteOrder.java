package com.bravetor.soar.platform;

/**
 * The byte order of the target.
 */
public enum ByteOrder {
    BIG_ENDIAN, LITTLE_ENDIAN
}
