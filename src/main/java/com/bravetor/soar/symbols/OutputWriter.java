package com.bravetor.soar.symbols;

import com.bravetor.buffer.ByteArrayPool;
import com.bravetor.soar.model.types.ClassRef;

/**
 * Names the output files of the loader: a class by its name, dot separated.
 */
public class OutputWriter implements FileNameProvider, SymbolWriter {

    public OutputWriter(ByteArrayPool buffer) {
    }

    @Override
    public String getFileName(ClassRef ref) {
        return TextBuilder.decode(ref.getJavaName());
    }
}
