/*
 * Holds the documents that search returns for a key and a from/to window given in epoch
 * milliseconds.
 */
package com.inet.web.ws.paperwork.data;

import java.util.List;

/**
 * Electronic documents found by a search.
 */
public class ElectronicDocumentResultSet {

    /**
     * Stays null until set, because no empty default is created.
     */
    private List<ElectronicDocumentDetail> items;

    public List<ElectronicDocumentDetail> getItems() {
        return items;
    }

    public void setItems(List<ElectronicDocumentDetail> items) {
        this.items = items;
    }
}
