package com.inet.xportal.web.util;

import java.util.List;
import java.util.Map;

/**
 * Copies collection content into another collection.
 */
public class CollectionsUtil {

    /**
     * Puts every entry of source into target; a null source copies nothing.
     */
    public static <K, V> void copy(Map<K, V> target, Map<K, V> source) {
        if (source != null) {
            target.putAll(source);
        }
    }

    /**
     * Adds every element of source to target; a null source copies nothing.
     */
    public static <T> void copy(List<T> target, List<T> source) {
        if (source != null) {
            target.addAll(source);
        }
    }
}
