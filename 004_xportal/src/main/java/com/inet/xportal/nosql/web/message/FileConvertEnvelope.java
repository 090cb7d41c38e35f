package com.inet.xportal.nosql.web.message;

import com.inet.xportal.nosql.web.data.FileServerBase;

/**
 * data model for document conversion service
 *
 */
public class FileConvertEnvelope extends FileServerBase {

    private static final long serialVersionUID = 5629341256032764541L;
    /**
     * Both fields are null until set; the remaining file data comes from FileServerBase.
     */
    private String gridKey;
    private String mimetype;

    /**
     *
     * @return the grid key
     */
    public String getGridKey() {
        return gridKey;
    }

    /**
     *
     * @param gridKey the grid key
     */
    public void setGridKey(String gridKey) {
        this.gridKey = gridKey;
    }

    /**
     * @return the mimetype
     */
    public String getMimetype() {
        return mimetype;
    }

    /**
     * @param mimetype the mimetype to set
     */
    public void setMimetype(String mimetype) {
        this.mimetype = mimetype;
    }

}
