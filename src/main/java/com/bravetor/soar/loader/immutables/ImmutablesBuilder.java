/*
 * Splits the declared values into immutable and mutable references by each value's mutable flag,
 * keeping declaration order, and reports every repeated name through the loader's error handler
 * instead of building it.
 */
package com.bravetor.soar.loader.immutables;

import com.bravetor.soar.loader.BaseLoader;
import com.bravetor.soar.loader.LoaderErrors;
import com.bravetor.soar.loader.extensions.ImmutableValue;
import com.bravetor.soar.model.constants.ImmutableRef;
import com.bravetor.soar.model.data.MutableRef;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Builds an immutable or a mutable from each declared value. A name declared twice is an error.
 */
public class ImmutablesBuilder {
    private final BaseLoader loader;
    private final ImmutableValue[] values;

    public ImmutablesBuilder(BaseLoader loader, ImmutableValue[] values) {
        this.loader = loader;
        this.values = values;
    }

    public ImmutablesResult build() {
        List<ImmutableRef> immutables = new ArrayList<>();
        List<MutableRef> mutables = new ArrayList<>();
        // Tracks the names seen so far: the first value with a name is kept and later ones are
        // dropped whatever their flag, so values a, b, a give refs for a and b and one duplicate
        // error for a.
        Set<String> names = new HashSet<>();
        for (ImmutableValue value : values) {
            if (!names.add(value.name)) {
                loader.getErrorHandler().error(new LoaderErrors().duplicateImmutable(value.name));
            } else if (value.mutable) {
                mutables.add(new MutableRef(value.name, value.value));
            } else {
                immutables.add(new ImmutableRef(value.name, value.value));
            }
        }
        return new ImmutablesResult(immutables, mutables);
    }
}
