package com.bravetor.soar.loader.codegen;

import com.bravetor.soar.loader.code.Code;
import com.bravetor.soar.loader.graph.Member;
import com.bravetor.soar.model.Definition;

import java.util.HashMap;
import java.util.Map;

/**
 * The code and the definition of each member.
 */
public class DefinitionCache {
    private final Map<Member, Code> codes = new HashMap<>();
    private final Map<Member, Definition> definitions = new HashMap<>();

    public void register(Code code) {
        codes.put(code.member, code);
    }

    /** Returns the code of a member, or null for a member without code. */
    public Code getCode(Member member) {
        return codes.get(member);
    }

    public void register(Definition definition, Member member) {
        definitions.put(member, definition);
    }

    public Definition getDefinition(Member member) {
        return definitions.get(member);
    }
}
