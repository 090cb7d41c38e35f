/*
 * A base class that gives subclasses a list of DynPropperty entries, which starts empty so entries
 * can be added without a null check.
 */
package com.inet.xportal.nosql.web.data;

import java.util.ArrayList;
import java.util.List;

/**
 * A model carrying dynamic properties.
 */
public class DynPropBase {

    private List<DynPropperty> dynProperty = new ArrayList<DynPropperty>();

    public List<DynPropperty> getDynProperty() {
        return dynProperty;
    }

    public void setDynProperty( List<DynPropperty> dynProperty ) {
        this.dynProperty = dynProperty;
    }

}
