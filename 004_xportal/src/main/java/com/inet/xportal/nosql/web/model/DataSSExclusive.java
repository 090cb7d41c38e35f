package com.inet.xportal.nosql.web.model;

import com.inet.xportal.nosql.web.annotation.DataSSFolder;

/**
 * database model of preferent sqlmodel
 *
 */
@DataSSFolder(enabled = false)
public class DataSSExclusive {

    /**
     * All three fields are null until set; there are no defaults or checks.
     */
    private String uuid;
    private String dbname;
    private String folder;

    /**
     *
     * @return UUID
     */
    public String getUuid() {
        return uuid;
    }

    /**
     *
     * @return its name indicates which database name belongs to
     */
    public String getDbname() {
        return dbname;
    }

    /**
     * it's a preferent folder to save sqlmodels
     *
     * @return the folder
     */
    public String getFolder() {
        return folder;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public void setDbname(String dbname) {
        this.dbname = dbname;
    }

    public void setFolder(String folder) {
        this.folder = folder;
    }

}
