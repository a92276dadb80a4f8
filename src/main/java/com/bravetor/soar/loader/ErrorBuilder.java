package com.bravetor.soar.loader;

import com.is2t.product.error.ProductError;

/**
 * Builds the product errors raised by the loader.
 */
public class ErrorBuilder {

    public ProductError build(String message) {
        return new ProductError(message);
    }
}
