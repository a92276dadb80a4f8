package com.is2t.classpath;

import java.util.List;

/**
 * Stand-in for the classpath entry of an outside library that cannot be had: a directory or an
 * archive whose files are named by '/' separated paths.
 */
public interface ClasspathEntry {

    /** Returns the names of the files of this entry that the filter accepts. */
    List<String> list(EntryFilter filter);

    /** Returns a path that shows where the named file is. */
    String getPath(String name);

    /** Returns the content of the named file, or null when the entry has no such file. */
    byte[] read(String name);
}
