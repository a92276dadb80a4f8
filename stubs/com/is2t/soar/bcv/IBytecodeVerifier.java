package com.is2t.soar.bcv;

/**
 * Stand-in for the bytecode verifier service of an outside library that cannot be had: the type
 * that verifier providers implement and register as a service.
 */
public interface IBytecodeVerifier {
}
