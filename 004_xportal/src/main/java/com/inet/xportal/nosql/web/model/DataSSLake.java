package com.inet.xportal.nosql.web.model;

import com.inet.xportal.nosql.web.annotation.DataSSFolder;

/**
 * data lake folder model.
 *
 *
 */
@DataSSFolder(enabled = false)
public class DataSSLake {

    private String uuid;
    /**
     * Holds the folder name; DataSSMetaData.lakeModel() builds an instance with only this field
     * set.
     */
    private String folder;
    private String brief;

    /**
     *
     * @return UUID
     */
    public String getUuid() {
        return uuid;
    }

    /**
     * it's a preferent folder to save models
     *
     * @return the folder
     */
    public String getFolder() {
        return folder;
    }

    /**
     *
     * @return brief messages
     */
    public String getBrief() {
        return brief;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public void setFolder(String folder) {
        this.folder = folder;
    }

    public void setBrief(String brief) {
        this.brief = brief;
    }

}
