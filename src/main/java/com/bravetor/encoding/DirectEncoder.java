package com.bravetor.encoding;

/**
 * Encodes bytes that are already in their encoded form.
 */
public interface DirectEncoder {

    Object encodeDirect(byte[] bytes);
}
