package com.bravetor.soar.build.names;

import com.bravetor.soar.symbols.TextBuilder;

import java.util.Arrays;

/**
 * A name made of segments under a parent name, such as the path of a resource. The qualifier,
 * given to the root, tells what kind of thing is named.
 */
public class QualifiedName {
    public final QualifiedName parent;
    private final String qualifier;
    private final byte[] segment;

    public QualifiedName(String qualifier, byte[] segment) {
        this.parent = null;
        this.qualifier = qualifier;
        this.segment = segment;
    }

    public QualifiedName(QualifiedName parent, byte[] segment) {
        this.parent = parent;
        this.qualifier = parent.qualifier;
        this.segment = segment;
    }

    public void appendQualifier(TextBuilder text) {
        text.appendText(qualifier);
    }

    public void appendSegment(TextBuilder text) {
        text.append(segment);
    }

    /** Returns the segments from the root down, separated by '/'. */
    public byte[] toBytes() {
        if (parent == null) {
            return segment;
        }
        byte[] start = parent.toBytes();
        byte[] bytes = Arrays.copyOf(start, start.length + 1 + segment.length);
        bytes[start.length] = '/';
        System.arraycopy(segment, 0, bytes, start.length + 1, segment.length);
        return bytes;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof QualifiedName && qualifier.equals(((QualifiedName) other).qualifier)
                && Arrays.equals(toBytes(), ((QualifiedName) other).toBytes());
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(toBytes());
    }
}
