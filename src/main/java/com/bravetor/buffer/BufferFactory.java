package com.bravetor.buffer;

import com.bravetor.encoding.SymbolResolver;

/**
 * Creates the buffers of a loader.
 */
public interface BufferFactory extends SymbolResolver {
}
