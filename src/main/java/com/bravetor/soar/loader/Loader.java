package com.bravetor.soar.loader;

import com.bravetor.soar.Host;
import com.bravetor.soar.loader.graph.LoadGraph;
import com.bravetor.soar.model.ClassDefinition;
import com.bravetor.soar.model.LoadingResult;
import com.bravetor.soar.model.Resource;
import com.bravetor.soar.model.constants.ImmutableRef;
import com.bravetor.soar.model.data.MutableRef;
import com.bravetor.soar.symbols.TextBuilder;

import com.is2t.util.FileUtil;

import java.util.Arrays;
import java.util.List;

/**
 * Loader of the closure of the main class over the classpath. The methods that the loader maps
 * itself are read from the loader map file, when there is one: one signature a line, as in
 * "java/lang/Thread.runWrapper()V"; {@code #} starts a comment line.
 */
public class Loader extends BaseLoader {

    public Loader(Host host) {
        super(host);
    }

    @Override
    protected LoadGraph createLoadGraph() {
        byte[] map = FileUtil.readBytes(getLoaderMapFileName());
        if (map != null) {
            String signatures = TextBuilder.decode(map).replaceAll("(?m)^\\s*#.*$", "");
            getLoaderMap().addAll(Arrays.asList(signatures.trim().split("\\s+")));
        }
        return new LoadGraph(this);
    }

    @Override
    protected LoadingResult createResult(ClassDefinition[] classes, List<ImmutableRef> immutableRefs,
            List<MutableRef> mutableRefs, Resource[] resources) {
        return new LoadingResult(classes, immutableRefs, mutableRefs, resources);
    }
}
