package com.is2t.classpath;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Stand-in for the archive classpath entry of an outside library that cannot be had: reads a jar
 * (zip) file.
 */
public class JarClasspathEntry implements ClasspathEntry {
    private final File file;

    public JarClasspathEntry(File file) {
        this.file = file;
    }

    @Override
    public List<String> list(EntryFilter filter) {
        List<String> names = new ArrayList<>();
        try (ZipFile zip = new ZipFile(file)) {
            for (Enumeration<? extends ZipEntry> entries = zip.entries(); entries.hasMoreElements();) {
                ZipEntry entry = entries.nextElement();
                if (!entry.isDirectory() && filter.accept(entry.getName())) {
                    names.add(entry.getName());
                }
            }
        } catch (IOException e) {
            // An unreadable archive lists nothing
        }
        return names;
    }

    @Override
    public String getPath(String name) {
        return file.getPath() + "!/" + name;
    }

    @Override
    public byte[] read(String name) {
        try (ZipFile zip = new ZipFile(file)) {
            ZipEntry entry = zip.getEntry(name);
            if (entry == null) {
                return null;
            }
            try (InputStream input = zip.getInputStream(entry)) {
                return input.readAllBytes();
            }
        } catch (IOException e) {
            return null;
        }
    }
}
