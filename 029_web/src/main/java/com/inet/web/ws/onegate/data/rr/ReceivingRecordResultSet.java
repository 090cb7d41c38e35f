/*
 * Holds the records that ReceivingRecordWebServiceClient.search finds for one keyword.
 */
package com.inet.web.ws.onegate.data.rr;

import java.util.List;

/**
 * Receiving records found by a search.
 */
public class ReceivingRecordResultSet {

    /**
     * Stays null until set, and it lists base records, not the full subtype.
     */
    private List<ReceivingRecord> items;

    public List<ReceivingRecord> getItems() {
        return items;
    }

    public void setItems(List<ReceivingRecord> items) {
        this.items = items;
    }
}
