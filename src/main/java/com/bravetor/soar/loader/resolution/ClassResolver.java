package com.bravetor.soar.loader.resolution;

import com.bravetor.soar.loader.BaseLoader;

import com.is2t.classpath.ClasspathEntry;

/**
 * Finds the classpath entry that holds a class: the first entry that has it wins.
 */
public class ClassResolver {
    private final BaseLoader loader;

    public ClassResolver(BaseLoader loader) {
        this.loader = loader;
    }

    /** Returns the file name of a class given by its internal name. */
    public static String fileName(String internalName) {
        return internalName + ".class";
    }

    /** Returns the first entry that holds the named class, or null. */
    public ClasspathEntry find(String internalName) {
        String name = fileName(internalName);
        for (ClasspathEntry entry : loader.getClasspath()) {
            if (entry.read(name) != null) {
                return entry;
            }
        }
        return null;
    }
}
