/*
 * Adds each immutable reference to the shared load graph.
 */
package com.bravetor.soar.loader.immutables;

import com.bravetor.soar.loader.graph.LoadGraph;
import com.bravetor.soar.model.constants.ImmutableRef;

import java.util.List;

/**
 * Links the immutables into the load graph.
 */
public class ImmutablesLinker {
    private final LoadGraph graph;

    public ImmutablesLinker(LoadGraph graph) {
        this.graph = graph;
    }

    public void link(List<ImmutableRef> immutables) {
        // Follows list order, so the graph receives the immutables in the order the builder
        // produced them.
        for (ImmutableRef immutable : immutables) {
            graph.addImmutable(immutable);
        }
    }
}
