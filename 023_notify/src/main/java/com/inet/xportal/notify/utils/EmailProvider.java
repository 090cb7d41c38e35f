package com.inet.xportal.notify.utils;

import org.apache.shiro.util.StringUtils;

public class EmailProvider {

    /**
     * Add prefix code to find specify template
     *
     * @param code1
     * @param code2
     * @return the trimmed codes joined by "-", or an empty string
     */
    public static String prefixCode(String code1, String code2) {

        if (StringUtils.hasLength(code1) && StringUtils.hasLength(code2)) {

            return code1.trim() + "-" + code2.trim();

        }
        else if (StringUtils.hasLength(code1)) {

            return code1.trim();
        }
        else if (StringUtils.hasLength(code2)) {

            return code2.trim();

        }
        else {

            return "";
        }
    }

    /**
     * Combined template code
     *
     * @param code1
     * @param code2
     * @param message
     * @return the message prefixed with the combined code, unless it already carries it
     */
    public static String templateCode(String code1, String code2, String message) {

        String prefix = prefixCode(code1, code2);

        if (StringUtils.hasLength(message) && StringUtils.hasLength(prefix)
            && !message.startsWith(prefix + "-")) return prefix + "-" + message;

        return message;
    }

}
