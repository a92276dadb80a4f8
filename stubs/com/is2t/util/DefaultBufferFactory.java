package com.is2t.util;

import com.bravetor.buffer.BufferFactory;

/**
 * Stand-in for the default buffer factory of an outside library that cannot be had.
 */
public class DefaultBufferFactory implements BufferFactory {
}
