package com.is2t.product.error;

/**
 * Stand-in for the product error of an outside library that cannot be had: an unchecked error
 * that carries the message reported to the user.
 */
public class ProductError extends RuntimeException {

	public ProductError(String message) {
		super(message);
	}
}
