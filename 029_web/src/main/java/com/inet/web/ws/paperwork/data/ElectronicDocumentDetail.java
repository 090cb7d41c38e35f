/*
 * Result type of ElectronicDocumentWebServiceClient.load and item type of its search results; its
 * long id matches the argument that load takes.
 */
package com.inet.web.ws.paperwork.data;

/**
 * An electronic document issued by a firm.
 */
public class ElectronicDocumentDetail {

    private long id;
    private String name;
    /**
     * Kept as a plain string, with no check; it stays null until set.
     */
    private String uuid;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }
}
