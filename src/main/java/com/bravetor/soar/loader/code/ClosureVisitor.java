package com.bravetor.soar.loader.code;

import com.bravetor.soar.loader.BaseLoader;
import com.bravetor.soar.loader.codegen.DefinitionCache;
import com.bravetor.soar.loader.graph.LoadedClass;
import com.bravetor.soar.loader.graph.Member;

/**
 * Registers the code of each static field and of each method that is not native.
 */
public class ClosureVisitor implements Visitor {
    private final BaseLoader loader;

    public ClosureVisitor(BaseLoader loader) {
        this.loader = loader;
    }

    @Override
    public void visit(LoadedClass loadedClass, DefinitionCache cache) {
        for (Member member : loadedClass.members) {
            if (member.isMethod() ? !member.isNative() : member.isStatic()) {
                cache.register(new Code(loader, member));
            }
        }
    }
}
