/*
 * A record of a stored file: its ids, name, folder, GridFS key, type, optional raw bytes, size and
 * creation time. Equality and hashing use only file and folder. Two records that differ in uuid,
 * size or content therefore count as the same file in list lookups, sets and map keys.
 */
package com.inet.xportal.nosql.web.data;

/**
 * A stored file: its name, folder, GridFS key and type.
 */
public class FileDTO implements java.io.Serializable {

    private String uuid;
    private String file;
    private String folder;
    private String fieldname;
    private String gridfsUUID;
    private String mimetype;
    private String brief;
    /**
     * The getter returns this same array, not a copy.
     */
    private byte[] content;
    /**
     * Set on its own and not derived from the length of content.
     */
    private long size;
    private long created;

    public String getUuid() {
        return uuid;
    }

    public void setUuid( String uuid ) {
        this.uuid = uuid;
    }

    public String getFile() {
        return file;
    }

    public void setFile( String file ) {
        this.file = file;
    }

    public String getFolder() {
        return folder;
    }

    public void setFolder( String folder ) {
        this.folder = folder;
    }

    public String getFieldname() {
        return fieldname;
    }

    public void setFieldname( String fieldname ) {
        this.fieldname = fieldname;
    }

    public String getGridfsUUID() {
        return gridfsUUID;
    }

    public void setGridfsUUID( String gridfsUUID ) {
        this.gridfsUUID = gridfsUUID;
    }

    public String getMimetype() {
        return mimetype;
    }

    public void setMimetype( String mimetype ) {
        this.mimetype = mimetype;
    }

    public String getBrief() {
        return brief;
    }

    public void setBrief( String brief ) {
        this.brief = brief;
    }

    public byte[] getContent() {
        return content;
    }

    public void setContent( byte[] content ) {
        this.content = content;
    }

    public long getSize() {
        return size;
    }

    public void setSize( long size ) {
        this.size = size;
    }

    public long getCreated() {
        return created;
    }

    public void setCreated( long created ) {
        this.created = created;
    }

    /**
     * A stored file is known by its file id in its folder, the keys of the file store: a FileDTO holding only these
     * finds the attachment in a list.
     */
    @Override
    public boolean equals( Object obj ) {
        // Objects.equals treats two nulls as equal, so records with null file and null folder
        // match each other. For example, file "a.pdf" in folder "f1" with uuid "x" equals file
        // "a.pdf" in folder "f1" with uuid "y".
        return obj instanceof FileDTO && java.util.Objects.equals( file, ( (FileDTO)obj ).file )
            && java.util.Objects.equals( folder, ( (FileDTO)obj ).folder );
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields that equals compares, so equal records share a hash. Changing
        // file or folder after the record is placed in a HashSet or used as a HashMap key leaves
        // it filed under the old hash.
        return java.util.Objects.hash( file, folder );
    }

}
