/*
 * Pairs the two lists a build produces so they can be handed on together.
 */
package com.bravetor.soar.loader.immutables;

import com.bravetor.soar.model.constants.ImmutableRef;
import com.bravetor.soar.model.data.MutableRef;

import java.util.List;

/**
 * The immutables and mutables built from the values of the graph.
 */
public class ImmutablesResult {
    private final List<ImmutableRef> immutables;
    private final List<MutableRef> mutables;

    public ImmutablesResult(List<ImmutableRef> immutables, List<MutableRef> mutables) {
        this.immutables = immutables;
        this.mutables = mutables;
    }

    /**
     * Returns the held list itself, not a copy, so changes made through it are seen by every
     * holder of this result.
     */
    public List<ImmutableRef> getImmutables() {
        return immutables;
    }

    public List<MutableRef> getMutables() {
        return mutables;
    }
}
