package com.bravetor.soar.loader.extensions;

/**
 * Listener of a load.
 */
public interface LoaderListener {
}
