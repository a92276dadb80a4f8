/*
 * Tests every transformation against a code's instructions and collects those that report they
 * apply; results from successive calls accumulate in one list.
 */
package com.bravetor.soar.loader.tools;

import com.bravetor.soar.loader.code.Code;
import com.bravetor.soar.loader.code.Transformation;

import org.objectweb.asm.tree.AbstractInsnNode;

import java.util.ArrayList;
import java.util.List;

/**
 * Chooses the transformations that change a given code.
 */
public class CodeAnalyzer {
    private final List<Transformation> transformations = new ArrayList<>();

    public void analyze(Code code) {
        for (Transformation transformation : Transformation.values()) {
            // Each test gets its own list built from the instructions, so removing or reordering
            // entries in it leaves the code's list unchanged.
            if (transformation.apply(new ArrayList<AbstractInsnNode>(code.instructions))) {
                transformations.add(transformation);
            }
        }
    }

    public Transformation[] getTransformations() {
        return transformations.toArray(new Transformation[transformations.size()]);
    }
}
