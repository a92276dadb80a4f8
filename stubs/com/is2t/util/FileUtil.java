package com.is2t.util;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Stand-in for the file utilities of an outside library that cannot be had.
 */
public class FileUtil {

    /** Returns the content of the file at the given path, or null when it cannot be read. */
    public static byte[] readBytes(String path) {
        try {
            return Files.readAllBytes(Paths.get(path));
        } catch (IOException e) {
            return null;
        }
    }
}
