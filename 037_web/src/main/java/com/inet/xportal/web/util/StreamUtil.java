package com.inet.xportal.web.util;

import java.util.Optional;
import java.util.stream.Stream;

import org.apache.shiro.util.StringUtils;

/**
 * Utils for stream feature used.
 *
 */
public class StreamUtil {

    /**
     * Defined stream from a object.
     *
     * @param o An object.
     * @return A stream.
     */
    public static <T> Stream<T> streamOf(T o) {
        return Optional.ofNullable(o).map(Stream::of).orElseGet(Stream::empty);
    }

    public static boolean strEquals(String strA, String strB) {
        if (StringUtils.hasLength(strA)) {
            return strA.equals(strB);
        }
        if (StringUtils.hasLength(strB)) {
            return strB.equals(strA);
        }
        return true;
    }
}
