/*
 * Dumps the loaded class definitions as readable text files, one per definition, so a load can be
 * inspected; a failed write is reported as fatal through the loader's error handler.
 */
package com.bravetor.soar.loader.tools;

import com.bravetor.soar.loader.BaseLoader;
import com.bravetor.soar.loader.LoaderErrors;
import com.bravetor.soar.loader.graph.LoadGraph;
import com.bravetor.soar.model.ClassDefinition;
import com.bravetor.soar.model.Definition;
import com.bravetor.soar.model.LoadingResult;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Writes one ".dbg" text a class definition, at the loader's debug file name: the class, its
 * super class and its definitions. Nothing is written without a working directory.
 */
public class DebugDumper {
    private final BaseLoader loader;

    public DebugDumper(BaseLoader loader) {
        this.loader = loader;
    }

    public void dump(LoadGraph graph, LoadingResult result) {
        if (loader.getOptions().workingDirectory == null) {
            return;
        }
        for (ClassDefinition definition : result.classes) {
            // The first line is the kind, the class ref and its super ref; each member then gets
            // one line from Definition.toString, with instance fields first, then static fields,
            // then methods.
            StringBuilder text = new StringBuilder(definition.kind + " " + definition.ref + " extends "
                    + definition.superRef + "\n");
            for (Definition[] members : new Definition[][] { definition.instanceFields, definition.staticFields,
                    definition.methods }) {
                for (Definition member : members) {
                    text.append(member).append('\n');
                }
            }
            File file = new File(loader.getDebugFileName(definition));
            // Creates any missing parent directories first, since Files.write does not create
            // them.
            file.getParentFile().mkdirs();
            try {
                // Replaces any existing file of the same name, because Files.write truncates by
                // default.
                Files.write(file.toPath(), text.toString().getBytes(StandardCharsets.UTF_8));
            } catch (IOException e) {
                loader.getErrorHandler().fatal(new LoaderErrors().cannotWrite(file.getAbsolutePath()));
            }
        }
    }
}
