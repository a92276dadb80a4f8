package com.is2t.classpath;

/**
 * Stand-in for the classpath filter of an outside library that cannot be had: selects entry
 * names.
 */
public interface EntryFilter {

    boolean accept(String name);
}
