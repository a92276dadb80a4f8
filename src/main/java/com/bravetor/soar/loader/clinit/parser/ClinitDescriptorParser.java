package com.bravetor.soar.loader.clinit.parser;

import com.bravetor.soar.loader.BaseLoader;
import com.bravetor.soar.loader.LoaderErrors;
import com.bravetor.soar.model.refs.Namespace;
import com.bravetor.soar.model.types.ClassRef;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads a ".clinitdesc" file: each line names a class, a colon, then the classes whose
 * initialization its own needs, separated by spaces ({@code a.B: c.D e.F}); {@code #} starts a
 * comment line. Each line is recorded in the loader's registry; a line without colon is reported
 * at its path.
 */
public class ClinitDescriptorParser {
    private final BaseLoader loader;

    public ClinitDescriptorParser(BaseLoader loader) {
        this.loader = loader;
    }

    public void parse(String path, InputStream input) {
        BufferedReader reader = new BufferedReader(new InputStreamReader(input, StandardCharsets.UTF_8));
        try {
            int number = 0;
            for (String line; (line = reader.readLine()) != null;) {
                number++;
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                int colon = line.indexOf(':');
                if (colon <= 0) {
                    loader.getErrorHandler().errorAt(path, new LoaderErrors().malformedFile(path + ":" + number));
                    continue;
                }
                List<ClassRef> dependencies = new ArrayList<>();
                for (String name : line.substring(colon + 1).trim().split("\\s+")) {
                    if (!name.isEmpty()) {
                        dependencies.add(classRef(name));
                    }
                }
                loader.getRegistry().addClinitDependencies(classRef(line.substring(0, colon).trim()), dependencies);
            }
        } catch (IOException e) {
            loader.getErrorHandler().errorAt(path, new LoaderErrors().cannotRead(path));
        }
    }

    private ClassRef classRef(String name) {
        return new ClassRef(loader.internClassName(name), Namespace.DEFAULT);
    }
}
