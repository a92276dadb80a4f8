package com.bravetor.soar.model.refs;

/**
 * Namespace of its own, such as the one of the main class.
 */
public class LocalNamespace extends Namespace {
}
