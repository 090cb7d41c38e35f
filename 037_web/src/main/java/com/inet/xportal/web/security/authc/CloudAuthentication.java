package com.inet.xportal.web.security.authc;

public interface CloudAuthentication {
    /**
     * Remove configured path
     * 
     * @param pathName parameter
     */
    void removePathConfig(String pathName);
}
