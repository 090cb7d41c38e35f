/*
 * Reads the platform and major version from a User-Agent string; only an "iOS/" token is
 * recognised, and anything else gives UNKNOWN and 0.
 */
package com.inet.xportal.calendar.utils;

import org.apache.shiro.util.StringUtils;

/**
 * RequestAgent - для обработки User-Agent
 */
public class RequestAgent 
{

    /**
     * Example: "... iOS/9.3.5 ..." yields iOS and 9; with no space after the token, the version
     * defaults to 4.
     */
    public static String[] getAgent(final String userAgent)
    {
        if (StringUtils.hasLength(userAgent))
        {
            final String lc = userAgent.toLowerCase();
            
            int n = lc.indexOf("ios/");
            if (n >= 0)
            {
                String ver = "4";
                int n2 = userAgent.indexOf(" ", n);
                if (n2 > n)
                    ver = userAgent.substring(n + 4, n2);
                
                n = ver.indexOf(".");
                if (n > 0)
                    ver = ver.substring(0, n);
                
                return new String[] { "iOS", ver};
            }
        }
        
        return new String[] { "UNKNOWN", "0"};
    }
}
