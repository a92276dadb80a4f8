package com.bravetor.soar.loader.code;

import com.bravetor.soar.model.Definition;

/**
 * Compiles code for the target; the caller of the loader hands one in.
 */
public interface CodeCompiler {

    Definition.CompiledCode compile(Code code);
}
