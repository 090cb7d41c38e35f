/*
 * One name/description entry, listed by DictionaryCollection for loadOneGateAgency and
 * loadOneGateField of DictionaryWebServiceClient.
 */
package com.inet.web.ws.dict.data;

/**
 * One entry (agency, field, ...) of a one-gate dictionary.
 */
public class Dictionary {

    /**
     * Both strings stay null when unset, and no checks are made on them.
     */
    private String name;
    private String description;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
