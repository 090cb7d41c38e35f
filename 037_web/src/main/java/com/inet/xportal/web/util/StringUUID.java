package com.inet.xportal.web.util;

import java.util.UUID;

import org.apache.shiro.util.StringUtils;

public abstract class StringUUID {

    public static UUID uuid(String name) {
        return UUID.nameUUIDFromBytes(name.getBytes());
    }

    public static String uniqueToken() {
        return UUID.randomUUID().toString();
    }

    /**
     * Build unique token base or this seed, if the seed is null that use the random token.
     * @param seed The seed string to build the token.
     * @return A unique token for current session by this seed.
     */
    public static String uniqueToken(final String seed) {
        if(StringUtils.hasLength(seed)) {
            return ""+seed.hashCode();
        }
        return uniqueToken();
    }

    public static UUID uuid(final String[] paths) {
        String sytemPath = "";
        if (paths != null) {
            for (String res : paths) {
                if (StringUtils.hasLength(res)) {
                    sytemPath += "/" + res;
                }
            }
        }
        return StringUtils.hasLength(sytemPath) ? uuid(sytemPath) : uuid("/");
    }
}
