package com.bravetor.soar.loader.support;

/**
 * What the loader knows of a method: whether it is prelinked and the token of its return type.
 */
public class MethodInfo {
    public boolean prelinked;
    public int returnTypeToken;

    public MethodInfo(int returnTypeToken) {
        this.returnTypeToken = returnTypeToken;
    }
}
