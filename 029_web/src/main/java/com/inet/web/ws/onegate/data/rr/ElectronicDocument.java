/*
 * Item type of the list that saveElectronicDocument sends and receives back. deleteDocument takes
 * a long edId beside rrId, and that matches the type of this id.
 */
package com.inet.web.ws.onegate.data.rr;

/**
 * A document attached to a receiving record.
 */
public class ElectronicDocument {

    /**
     * Primitive long, so a document whose id was never set reads as 0.
     */
    private long id;
    private String uuid;
    private String name;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
