/*
 * Wraps one value as a data service result, and getData returns the exact reference passed to the
 * constructor, even null.
 */
package com.inet.xportal.web.interfaces;

/**
 * Generic class for object webdataservice.
 *
 *
 */
public class ObjectWebDataservice<T> extends WebDataService {

    /**
     * Getting dataservices.
     */
    private final T webdata;

    public ObjectWebDataservice(T webdata) {
        this.webdata = webdata;
    }

    @Override
    public Object getData() {
        return this.webdata;
    }
}
