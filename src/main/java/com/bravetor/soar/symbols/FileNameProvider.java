package com.bravetor.soar.symbols;

import com.bravetor.soar.model.types.ClassRef;

/**
 * Names the output file of a class.
 */
public interface FileNameProvider {

    String getFileName(ClassRef ref);
}
