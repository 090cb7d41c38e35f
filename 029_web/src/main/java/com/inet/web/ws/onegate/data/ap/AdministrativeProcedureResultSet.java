/*
 * Holds the hits of AdministrativeProcedureWebServiceClient.search, where null keyword, industry
 * or agency filters are left out.
 */
package com.inet.web.ws.onegate.data.ap;

import java.util.List;

/**
 * Procedures found by a search.
 */
public class AdministrativeProcedureResultSet {

    /**
     * Stays null until set, unlike the materials list of the detail type.
     */
    private List<AdministrativeProcedure> items;

    public List<AdministrativeProcedure> getItems() {
        return items;
    }

    public void setItems(List<AdministrativeProcedure> items) {
        this.items = items;
    }
}
