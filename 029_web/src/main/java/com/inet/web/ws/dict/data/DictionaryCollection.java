/*
 * Wraps the entry list that DictionaryWebServiceClient requests for both its agency lookup and its
 * field lookup.
 */
package com.inet.web.ws.dict.data;

import java.util.List;

/**
 * The entries of a one-gate dictionary.
 */
public class DictionaryCollection {

    /**
     * Stays null until set, because no empty default is created.
     */
    private List<Dictionary> dictionarys;

    public List<Dictionary> getDictionarys() {
        return dictionarys;
    }

    public void setDictionarys(List<Dictionary> dictionarys) {
        this.dictionarys = dictionarys;
    }
}
