/*
 * Holds a path with inherit and restrict flags, all fixed at construction, as a serializable value
 * with no equality or hashing of its own.
 */
package com.inet.xportal.web.data;

import java.io.Serializable;

public class RestDTO implements Serializable {

    private final static long serialVersionUID = 4566649378684147665L;

    private final String path;
    private final boolean inherit; 
    private final boolean restrict;
   
    public RestDTO(String path, boolean inherit, boolean restrict) {
        this.path = path;
        this.inherit = inherit; 
        this.restrict = restrict;
    }

    public String getPath() {
        return path;
    }

    public boolean isInherit() {
        return inherit;
    }

    public boolean isRestrict() {
        return restrict;
    }

}
