package com.bravetor.soar.model;

import com.bravetor.soar.model.types.ClassRef;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The output registry: for each class, the classes whose initialization its own needs.
 */
public class Registry {
    private final Map<ClassRef, List<ClassRef>> clinitDependencies = new LinkedHashMap<>();

    public void addClinitDependencies(ClassRef ref, List<ClassRef> dependencies) {
        clinitDependencies.put(ref, dependencies);
    }

    public Map<ClassRef, List<ClassRef>> getClinitDependencies() {
        return clinitDependencies;
    }
}
