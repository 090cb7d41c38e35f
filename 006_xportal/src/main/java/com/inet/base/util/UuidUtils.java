package com.inet.base.util;

import java.util.UUID;

/**
 * Random identifiers.
 */
public class UuidUtils {

    /**
     * A new random UUID in its 36-character text form.
     */
    public static String getUuid() {
        return UUID.randomUUID().toString();
    }
}
