package com.inet.base.util;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * File name helpers.
 */
public class FileUtils {

    /**
     * The text after the last dot of the file name (without the dot); "" when there is none.
     */
    public static String getExtension(String fileName) {
        if (fileName == null) {
            return "";
        }
        int slash = Math.max(fileName.lastIndexOf('/'), fileName.lastIndexOf('\\'));
        int dot = fileName.lastIndexOf('.');
        return dot > slash ? fileName.substring(dot + 1) : "";
    }

    public static String getExtension(File file) {
        return file == null ? "" : getExtension(file.getName());
    }

    /**
     * Writes the bytes as the whole content of the file (created or replaced).
     */
    public static void write(File file, byte[] data) throws IOException {
        Files.write(file.toPath(), data);
    }

    /**
     * Copies the stream into the file; replace=true overwrites an existing file, else an existing
     * file makes it fail.
     */
    public static void copyToFile(java.io.InputStream in, File file, boolean replace) throws IOException {
        if (replace) {
            Files.copy(in, file.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        } else {
            Files.copy(in, file.toPath());
        }
    }
}
