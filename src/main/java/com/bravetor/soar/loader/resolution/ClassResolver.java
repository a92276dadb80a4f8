package com.bravetor.soar.loader.resolution;

import com.bravetor.soar.loader.BaseLoader;

import com.is2t.classpath.ClasspathEntry;

/**
 * Reads a class from the classpath: the first entry that has it wins.
 */
public class ClassResolver {
    private final BaseLoader loader;

    public ClassResolver(BaseLoader loader) {
        this.loader = loader;
    }

    /** Returns the bytes of the class given by its internal name, or null when no entry has it. */
    public byte[] read(String internalName) {
        for (ClasspathEntry entry : loader.getClasspath()) {
            byte[] bytes = entry.read(internalName + ".class");
            if (bytes != null) {
                return bytes;
            }
        }
        return null;
    }
}
