package com.bravetor.soar.loader.support;

import com.bravetor.soar.loader.BaseLoader;
import com.bravetor.soar.loader.graph.LoadGraph;
import com.bravetor.soar.loader.graph.LoadedClass;
import com.bravetor.soar.loader.graph.Member;
import com.bravetor.soar.model.types.MethodRef;
import com.bravetor.soar.symbols.TextBuilder;

import org.objectweb.asm.Type;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Shared knowledge of the methods: their infos, and where the body of a native method is. A static
 * native method has a specialized body, a function named after it; an instance native method is
 * interpreted, through its class.
 */
public class LoaderSupport {
    private final LoadGraph graph;
    private final Map<MethodRef, MethodInfo> infos = new HashMap<>();
    private final List<Member> interpreted = new ArrayList<>();

    public LoaderSupport(BaseLoader loader, LoadGraph graph) {
        this.graph = graph;
    }

    public MethodInfo getMethodInfo(MethodRef method) {
        return infos.computeIfAbsent(method, key -> new MethodInfo(
                Member.tokenOf(Type.getReturnType(TextBuilder.decode(key.getDescriptor())))));
    }

    public boolean isSpecialized(MethodRef method) {
        Member member = graph.findMember(method.getOwner(), method.getName(), method.getDescriptor());
        return member != null && member.isStatic();
    }

    /** Returns the name of the function of a specialized body, as in "Java_a_B_run". */
    public String getSpecializedClassName(MethodRef method) {
        return "Java_" + TextBuilder.decode(method.getOwner().getInternalName()).replace('/', '_') + "_"
                + TextBuilder.decode(method.getName());
    }

    public void registerInterpreted(Member member) {
        interpreted.add(member);
    }

    public List<Member> getInterpreted() {
        return interpreted;
    }

    public String getBodyClassName(LoadedClass loadedClass, Member member) {
        return TextBuilder.decode(loadedClass.ref.getInternalName());
    }
}
