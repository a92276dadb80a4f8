package com.bravetor.soar.build;

import com.bravetor.soar.model.types.ClassRef;

/**
 * Thrown when the build environment cannot load a class.
 */
public class ClassLoadException extends RuntimeException {

    public ClassLoadException(ClassRef classRef) {
        super("Cannot load class " + classRef);
    }
}
