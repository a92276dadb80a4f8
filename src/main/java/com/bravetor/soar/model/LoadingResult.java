package com.bravetor.soar.model;

import com.bravetor.soar.model.constants.ImmutableRef;
import com.bravetor.soar.model.data.MutableRef;

import java.util.List;

/**
 * What a load gives: the class definitions of the closure, the immutables, the mutables and the
 * resources.
 */
public class LoadingResult {
    public final ClassDefinition[] classes;
    public final List<ImmutableRef> immutables;
    public final List<MutableRef> mutables;
    public final Resource[] resources;

    public LoadingResult(ClassDefinition[] classes, List<ImmutableRef> immutables, List<MutableRef> mutables,
            Resource[] resources) {
        this.classes = classes;
        this.immutables = immutables;
        this.mutables = mutables;
        this.resources = resources;
    }
}
