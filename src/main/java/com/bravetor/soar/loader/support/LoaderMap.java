package com.bravetor.soar.loader.support;

import java.util.HashSet;

/**
 * The signatures of the methods that the loader maps itself, as {@code Signatures.of} gives them.
 */
public class LoaderMap extends HashSet<String> {
}
