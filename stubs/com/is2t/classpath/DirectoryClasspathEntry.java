package com.is2t.classpath;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

/**
 * Stand-in for the directory classpath entry of an outside library that cannot be had.
 */
public class DirectoryClasspathEntry implements ClasspathEntry {
    private final Path root;

    public DirectoryClasspathEntry(File directory) {
        this.root = directory.toPath();
    }

    @Override
    public List<String> list(EntryFilter filter) {
        List<String> names = new ArrayList<>();
        try (Stream<Path> files = Files.walk(root)) {
            files.filter(Files::isRegularFile).forEach(file -> {
                String name = root.relativize(file).toString().replace(File.separatorChar, '/');
                if (filter.accept(name)) {
                    names.add(name);
                }
            });
        } catch (IOException e) {
            // An unreadable directory lists nothing
        }
        return names;
    }

    @Override
    public String getPath(String name) {
        return root.resolve(name).toString();
    }

    @Override
    public byte[] read(String name) {
        try {
            return Files.readAllBytes(root.resolve(name));
        } catch (IOException e) {
            return null;
        }
    }
}
