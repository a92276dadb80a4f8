package com.bravetor.soar.symbols;

/**
 * What a loader offers to the parts it runs.
 */
public interface LoaderContext {
}
