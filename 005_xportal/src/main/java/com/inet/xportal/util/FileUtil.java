package com.inet.xportal.util;

import com.inet.xportal.exception.FileException;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;

/**
 * Path building and file operations under a base folder.
 */
public class FileUtil {

    /**
     * Joins the parts with one "/" between each two, skipping empty parts; nothing is created.
     * ("/web", "site/", "/a") gives "/web/site/a".
     */
    public static String pathBuilder(String base, String... parts) {
        StringBuilder sb = new StringBuilder(base == null ? "" : base);
        if (parts != null) {
            for (String part : parts) {
                if (part == null || part.length() == 0) {
                    continue;
                }
                if (sb.length() == 0) {
                    sb.append(part);
                    continue;
                }
                boolean end = sb.charAt(sb.length() - 1) == '/' || sb.charAt(sb.length() - 1) == '\\';
                boolean start = part.startsWith("/") || part.startsWith("\\");
                if (end && start) {
                    sb.append(part, 1, part.length());
                } else if (end || start) {
                    sb.append(part);
                } else {
                    sb.append('/').append(part);
                }
            }
        }
        return sb.toString();
    }

    /**
     * The joined path, created as a folder (with its parents) when it does not exist yet.
     */
    public static String folderBuilder(String base, String... parts) {
        String path = pathBuilder(base, parts);
        File folder = new File(path);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        return path;
    }

    /**
     * Deletes the file or the folder with all its content; a missing one is no error.
     */
    public static void deleteFolder(File file) throws IOException {
        if (file.exists()) {
            FileUtils.forceDelete(file);
        }
    }

    /**
     * Deletes folder/name when it exists.
     */
    public static boolean deleteFile(String folder, String name) {
        File file = new File(folder, name);
        return file.isFile() && file.delete();
    }

    /**
     * Writes the content to folder/name, creating the folders; an existing file is replaced only
     * when overwrite is set.
     */
    public static void writeFile(String folder, String name, byte[] content, boolean overwrite) throws IOException {
        File file = new File(folder, name);
        if (file.exists() && !overwrite) {
            return;
        }
        FileUtils.writeByteArrayToFile(file, content);
    }

    /**
     * Copies srcFolder/name to desFolder/name.
     */
    public static void copyFile(String srcFolder, String desFolder, String name) throws IOException {
        FileUtils.copyFile(new File(srcFolder, name), new File(desFolder, name));
    }

    /**
     * Copies the folder srcBase/srcFolder with its content to desBase/desFolder.
     */
    public static void cloneFolder(String srcBase, String desBase, String srcFolder, String desFolder) throws IOException {
        FileUtils.copyDirectory(new File(srcBase, srcFolder), new File(desBase, desFolder));
    }

    /**
     * Copies the file name of the source folder to the destination file.
     */
    public static void copyFile(File srcFolder, File destination, String name) throws FileException {
        try {
            FileUtils.copyFile(new File(srcFolder, name), destination);
        } catch (IOException e) {
            throw new FileException("The file " + name + " is not copied!", e);
        }
    }

    /**
     * True when folder/name exists.
     */
    public static boolean existed(String folder, String name) {
        return new File(folder, name).exists();
    }

    /**
     * The bytes read as UTF-8 text; null gives null.
     */
    public static String Byte2String(byte[] content) {
        return content == null ? null : new String(content, java.nio.charset.StandardCharsets.UTF_8);
    }
}
