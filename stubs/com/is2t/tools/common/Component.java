package com.is2t.tools.common;

/**
 * Stand-in for the tools' component type, an outside library that cannot be had.
 */
public class Component {
}
