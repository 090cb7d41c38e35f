package com.inet.xportal.web.interfaces;

import com.inet.xportal.web.data.ListDTO;

import java.util.List;

/**
 * Generic class for list webdataservice.
 *
 *
 * @param <T>       element object for dataservice list.
 */
public class ListWebDataservice<T> extends WebDataService {

    /**
     * Getting dataservice elements.
     */
    private final ListDTO<T> elements;

    public ListWebDataservice(List<T> elements) {
        // The list is wrapped in a ListDTO, so getData returns the ListDTO rather than the raw
        // list.
        this.elements = new ListDTO<T>(elements);
    }

    @Override
    public Object getData() {
        return this.elements;
    }
}
