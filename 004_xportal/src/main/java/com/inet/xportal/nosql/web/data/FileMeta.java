package com.inet.xportal.nosql.web.data;

/**
 * The meta data of a stored file.
 */
public class FileMeta extends FileDTO {

    /**
     * A stored file is known by its GridFS key: a FileMeta holding only the key finds the file in a
     * list of attachments.
     */
    @Override
    public boolean equals( Object obj ) {
        return obj instanceof FileDTO && ( getGridfsUUID() == null ? ( (FileDTO)obj ).getGridfsUUID() == null
            : getGridfsUUID().equals( ( (FileDTO)obj ).getGridfsUUID() ) );
    }

    @Override
    public int hashCode() {
        return getGridfsUUID() == null ? 0 : getGridfsUUID().hashCode();
    }

}
