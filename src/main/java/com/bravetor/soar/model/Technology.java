package com.bravetor.soar.model;

/**
 * The technology in which a loaded element is written.
 */
public enum Technology {
    JAVA
}
