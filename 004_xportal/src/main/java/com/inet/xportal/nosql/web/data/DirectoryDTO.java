/*
 * A serializable folder record holding uuid, name and the parent's uuid, with no logic. Nothing
 * here checks that parent names an existing folder.
 */
package com.inet.xportal.nosql.web.data;

import java.io.Serializable;

/**
 * A folder: its name and the uuid of its parent folder.
 */
public class DirectoryDTO implements Serializable {
    private static final long serialVersionUID = 1L;
    private String uuid;
    private String name;
    private String parent;

    public String getUuid() {
        return uuid;
    }

    public void setUuid( String uuid ) {
        this.uuid = uuid;
    }

    public String getName() {
        return name;
    }

    public void setName( String name ) {
        this.name = name;
    }

    public String getParent() {
        return parent;
    }

    public void setParent( String parent ) {
        this.parent = parent;
    }
}
