package com.bravetor.soar.build;

import com.bravetor.platform.DefaultPlatform;
import com.bravetor.soar.model.types.ClassRef;

import java.nio.charset.Charset;
import java.util.Set;

/**
 * What a build targets: the name encodings, the byte order, the runtime and the classes it can
 * load.
 */
public class BuildEnvironment {

    /** Settings given by the user. */
    public static class Configuration {
        /** Prepended to the name of every emitted symbol. */
        public final String symbolPrefix;

        public Configuration(String symbolPrefix) {
            this.symbolPrefix = symbolPrefix;
        }
    }

    private final Charset platformConfig;
    private final DefaultPlatform targetPlatform;
    private final Object layout;
    private final boolean bigEndian;
    private final boolean extendedRuntime;
    private final Configuration configuration;
    private final Set<ClassRef> loadableClasses;

    /**
     * @param platformConfig
     *            the charset of the names in the object file
     * @param layout
     *            the memory layout of the target
     * @param extendedRuntime
     *            whether the runtime takes the end, lazy, zero and final symbols
     */
    public BuildEnvironment(Charset platformConfig, DefaultPlatform targetPlatform, Object layout, boolean bigEndian,
            boolean extendedRuntime, Configuration configuration, Set<ClassRef> loadableClasses) {
        this.platformConfig = platformConfig;
        this.targetPlatform = targetPlatform;
        this.layout = layout;
        this.bigEndian = bigEndian;
        this.extendedRuntime = extendedRuntime;
        this.configuration = configuration;
        this.loadableClasses = loadableClasses;
    }

    public Charset getPlatformConfig() {
        return platformConfig;
    }

    public DefaultPlatform getTargetPlatform() {
        return targetPlatform;
    }

    public Object getLayout() {
        return layout;
    }

    public boolean isBigEndian() {
        return bigEndian;
    }

    public boolean isExtendedRuntime() {
        return extendedRuntime;
    }

    public Configuration getConfiguration() {
        return configuration;
    }

    /** Makes sure the class is loaded, or throws ClassLoadException if it cannot be. */
    public void ensureLoaded(ClassRef classRef) {
        if (!loadableClasses.contains(classRef)) {
            throw new ClassLoadException(classRef);
        }
    }
}
