package com.bravetor.soar.model;

/**
 * A named file that the loader read or produced, with its text.
 */
public class Resource {
    private final byte[] name;
    private final String content;

    public Resource(byte[] name, String content) {
        this.name = name;
        this.content = content;
    }

    public byte[] getName() {
        return name;
    }

    public String getContent() {
        return content;
    }

    public Technology getTechnology() {
        return Technology.JAVA;
    }
}
