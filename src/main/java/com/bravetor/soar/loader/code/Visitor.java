package com.bravetor.soar.loader.code;

import com.bravetor.soar.loader.codegen.DefinitionCache;
import com.bravetor.soar.loader.graph.LoadedClass;

/**
 * Visits each class of the closure.
 */
public interface Visitor {

    void visit(LoadedClass loadedClass, DefinitionCache cache);
}
