package com.bravetor.soar.loader.code;

/**
 * Prepares code for optimization: records its refined frame sizes and reduced limits.
 */
public class CodeRefiner {

    public static void prepare(Code code) {
        code.frameSizes = code.loader.computeRefinementSizes(code);
        code.limits = code.loader.computeReducedLimits(code);
    }
}
