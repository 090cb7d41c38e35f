/*
 * Reports the server version by searching the home directory tree for a file whose name starts
 * with "jboss-modules" and reading Implementation-Version from its jar manifest. getVersion drives
 * a recursive walk of the tree and then opens the single match as a jar. Every failure path
 * returns an empty string rather than throwing.
 */
package com.inet.xportal.web.util;

import com.inet.xportal.util.SystemUtil;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

import org.apache.commons.io.IOUtils;
import org.apache.shiro.util.StringUtils;

/**
 * Get some server info.
 *
 */
public class ServerInfoUtil {

    public static String getVersion() {
        String homePath = SystemUtil.getHomePath();
        if (StringUtils.hasLength(homePath)) {
            File root = new File(homePath);
            if (root.exists()) {
                // The walk descends into every subdirectory, so the whole home tree is scanned
                // before matching is decided.
                Collection<File> files = findMatchingFiles(root, new FilenameFilter() {
                    @Override
                    public boolean accept(File dir, String name) {
                        return name.startsWith("jboss-modules");
                    }
                });

                /**
                 * Load jar manifest info.
                 */
                if(files.size() == 1) {// This must be jar file.
                    // Declared outside the try so the finally block can close it even when reading
                    // the manifest fails. closeQuietly accepts null when the JarFile constructor
                    // threw.
                    JarFile jar = null;
                    try {
                        jar = new JarFile(files.iterator().next());
                        Manifest manifest = jar.getManifest();
                        if(manifest != null) {
                            return getVersion(manifest);
                        }
                    } catch (Throwable e) {} finally {
                        IOUtils.closeQuietly(jar);
                    }
                }
            }
        }
        // Reached when the home path is unset or missing, or when the walk found no match or more
        // than one.
        return "";
    }

    private static String getVersion(Manifest manifest) {
        // A manifest whose Implementation-Version is absent or empty yields "".
        String value = manifest.getMainAttributes().getValue("Implementation-Version");
        if(StringUtils.hasLength(value)) {
            return value;
        }
        return "";
    }

    private static Collection<File> findMatchingFiles(File dir, FilenameFilter filter) {
        Collection<File> files = new ArrayList<File>();
        findMatchingFiles(dir, filter, files);
        return files;
    }

    private static void findMatchingFiles(File dir, FilenameFilter filter, Collection<File> files) {
        // listFiles returns null for an unreadable directory, so that branch is skipped rather
        // than failing the walk.
        File[] matches = dir.listFiles();
        if (matches != null && matches.length > 0) {
            for (File file : matches) {
                if (file.isDirectory()) {
                    findMatchingFiles(file, filter, files);
                } else if (filter.accept(file.getParentFile(), file.getName())) {
                    files.add(file);
                }

            }
        }
    }
}
