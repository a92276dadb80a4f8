package com.is2t.product.error;

/**
 * Stand-in for the error handler of an outside library that cannot be had: receives the errors
 * that a product reports.
 */
public interface ErrorHandler {

    void error(ProductError error);

    /** Reports an error about the file at the given path. */
    void errorAt(String path, ProductError error);

    /** Reports an error after which the work cannot go on. */
    void fatal(ProductError error);

    boolean hasErrors();
}
