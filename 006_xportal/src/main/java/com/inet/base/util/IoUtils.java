package com.inet.base.util;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Stream and class-path resource helpers.
 */
public class IoUtils {

    public static final String FILE_SEPARATOR = System.getProperty("file.separator", "/");

    public static final String LINE_SEPARATOR = System.getProperty("line.separator", "\n");

    /**
     * Closes quietly; null is allowed.
     */
    public static void close(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                // ignore
            }
        }
    }

    /**
     * The class-path resource from the thread's class loader, else from this class's; null when
     * neither has it.
     */
    public static InputStream getResourceAsStream(String resource) {
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        InputStream is = loader == null ? null : loader.getResourceAsStream(resource);
        return is != null ? is : getResourceAsStream(resource, IoUtils.class.getClassLoader());
    }

    public static InputStream getResourceAsStream(String resource, ClassLoader loader) {
        return loader == null ? null : loader.getResourceAsStream(resource);
    }

    /**
     * The class-path resource loaded as properties; null when it is not found.
     */
    public static Properties getResourceAsProperties(String resource) throws IOException {
        return getStreamAsProperties(getResourceAsStream(resource));
    }

    public static Properties getResourceAsProperties(String resource, ClassLoader loader) throws IOException {
        return getStreamAsProperties(getResourceAsStream(resource, loader));
    }

    /**
     * Loads and closes the stream; null for a null stream.
     */
    public static Properties getStreamAsProperties(InputStream is) throws IOException {
        if (is == null) {
            return null;
        }
        try {
            Properties p = new Properties();
            p.load(is);
            return p;
        } finally {
            close(is);
        }
    }
}
