/*
 * Locates text resources under META-INF, first on the classpath and then as a file relative to the
 * working directory. It returns them as a stream, a string or a list of lines, and swallows read
 * failures, reporting them as null or an empty list. It also strips a leading folder from paths
 * and wraps JSON text so it always parses as an array.
 */
package com.inet.xportal.web.util;

import com.inet.base.util.IoUtils;
import com.inet.xportal.util.JSONUtil;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.io.IOUtils;
import org.apache.shiro.util.StringUtils;

/**
 * Resource Util
 */
public class ResourceUtil {

    /**
     * Truncate the folder prefix from a path
     * @param folder
     * @param path
     * @return
     */
    public static String pathTruncate(final String folder, String path) {
        //remove path
        if(path.startsWith(folder + "/")) {
            // Only one prefix is removed. With folder "img", both "img/a.png" and "/img/a.png"
            // become "a.png", while "/css/a.css" becomes "css/a.css".
            path = path.substring(folder.length() + 1);
        } else if(path.startsWith("/" + folder + "/")) {
            path = path.substring(folder.length() + 2);
        } else if(path.startsWith("/")) {
            path = path.substring(1);
        }
        return path;
    }
    public static List<String> LicenseIntroduction(final String path) {

        InputStream inputStream = null;
        try {
            inputStream = IoUtils.getResourceAsStream("META-INF/" + path);
            // A missing classpath resource falls back to a file; if the file is also absent, the
            // constructor throws and the method ends with the empty list below.
            if(inputStream == null)
                inputStream = new FileInputStream("META-INF/" + path);
            if(inputStream != null)
                return IOUtils.readLines(inputStream);
        } catch(Exception ex) {
            // Ignore
        } finally {
            // The stream is closed here in every case, after the lines have been read.
            IOUtils.closeQuietly(inputStream);
        }
        return new ArrayList<String>();
    }

    /**
     * Get resource to string
     * @param resource
     * @return String
     */
    public static String getResourceAsString(final String resource) {
        InputStream stream = null;
        try {
            // Returns null both when the resource is missing and when reading fails.
            stream = getResourceAsInputStream(resource);
            if(stream != null) {
                return IOUtils.toString(stream, "UTF-8");
            }
        } catch (Exception ex) {
            // Ignore
        } finally {
            IOUtils.closeQuietly(stream);
        }
        return null;
    }

    /**
     * Get Resource as InputStream
     * @param resource
     * @return InputStream
     */
    public static InputStream getResourceAsInputStream(final String resource) {
        // The caller receives an open stream and must close it. Null means neither the classpath
        // nor the file system had the resource.
        InputStream stream;
        try {
            stream = IoUtils.getResourceAsStream("META-INF/" + resource);
            if(stream != null)
                return stream;
        } catch(Exception ex) {
            // Ignore
        }
        try {
            stream = new FileInputStream("META-INF/" + resource);
            if(stream != null)
                return stream;
        } catch(Exception ex) {
            // Ignore
        }
        return null;
    }

    public static JSONArray getJsonAsArray(final String resource) {
        if(StringUtils.hasLength(resource)) {
            String buffer = resource.trim();
            JSONObject json = null;
            // Text already in brackets is wrapped as it is; anything else is placed inside
            // brackets first. For example "1,2" becomes {"elements":[1,2]} and yields a
            // two-element array, and a single object comes back as a one-element array.
            if(buffer.startsWith("[") && buffer.endsWith("]")) {
                buffer = "{\"elements\":" + buffer + "}";
                json = JSONUtil.string2Json(buffer);
            } else {
                buffer = "{\"elements\":[" + buffer + "]}";
                json = JSONUtil.string2Json(buffer);
            }
            return (JSONArray)json.get("elements");
        }
        return null;
    }
}
