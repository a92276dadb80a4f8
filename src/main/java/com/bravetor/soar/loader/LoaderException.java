package com.bravetor.soar.loader;

import com.is2t.product.error.ProductError;

/**
 * Internal loader error, identified by its code.
 */
public class LoaderException extends ProductError {

    public LoaderException() {
        this(0);
    }

    private LoaderException(int code) {
        super("Internal loader error " + code);
    }

    /** Returns the exception to throw for the given code. */
    public LoaderException create(int code) {
        return new LoaderException(code);
    }

    public LoaderException withCode(int code) {
        return create(code);
    }
}
