/*
 * A serializable description of a stored document (file name, type, length and modified date) with
 * no logic.
 */
package com.inet.xportal.nosql.web.data;

import java.io.Serializable;
import java.util.Date;

/**
 * Describes a stored document for the content provider: name, type, length and modification time.
 */
public class ContentProfile implements Serializable {
    /**
     * A fixed serialVersionUID stops the JVM from deriving one from the class shape, so it must be
     * changed by hand if the fields change incompatibly.
     */
    private static final long serialVersionUID = 1L;
    private String fileName;
    private String fileType;
    private long length;
    /**
     * Date is mutable, and the getter returns the stored instance, so changing that Date changes
     * this profile.
     */
    private Date modified;

    public String getFileName() {
        return fileName;
    }

    public void setFileName( String fileName ) {
        this.fileName = fileName;
    }

    public String getFileType() {
        return fileType;
    }

    public void setFileType( String fileType ) {
        this.fileType = fileType;
    }

    public long getLength() {
        return length;
    }

    public void setLength( long length ) {
        this.length = length;
    }

    public Date getModified() {
        return modified;
    }

    public void setModified( Date modified ) {
        this.modified = modified;
    }
}
