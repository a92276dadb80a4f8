/*
 * Builds the loader's errors, one method per kind. Each adds a fixed message to its argument
 * through one ErrorBuilder and returns the error without reporting it.
 */
package com.bravetor.soar.loader;

import com.is2t.product.error.ProductError;

/**
 * The errors that the loader reports.
 */
public class LoaderErrors {
    private final ErrorBuilder builder = new ErrorBuilder();

    public ProductError classpathEntryNotFound(String path) {
        return builder.build("Classpath entry not found: " + path);
    }

    public ProductError deprecatedOption() {
        return builder.build("The deprecated option is no longer supported");
    }

    public ProductError unknownFloatFormat(String format) {
        return builder.build("Unknown float format: " + format);
    }

    public ProductError cannotRead(String path) {
        return builder.build("Cannot read " + path);
    }

    public ProductError cannotWrite(String path) {
        return builder.build("Cannot write " + path);
    }

    public ProductError classNotFound(String name) {
        return builder.build("Class not found: " + name);
    }

    /**
     * The argument is free text. The clinit descriptor parser passes the path, a colon and the
     * line number, as in app.clinitdesc:3.
     */
    public ProductError malformedFile(String where) {
        return builder.build("Malformed file: " + where);
    }

    public ProductError duplicateImmutable(String name) {
        return builder.build("Immutable declared twice: " + name);
    }
}
