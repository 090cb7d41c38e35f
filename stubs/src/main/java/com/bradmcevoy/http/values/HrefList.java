package com.bradmcevoy.http.values;

import java.util.ArrayList;
import java.util.Arrays;

/** Stand-in for Milton 1.x com.bradmcevoy.http.values.HrefList: a list of hrefs (a property value). */
public class HrefList extends ArrayList<String> {

    private static final long serialVersionUID = 1L;

    public static HrefList asList(String... hrefs) {
        HrefList list = new HrefList();
        list.addAll(Arrays.asList(hrefs));
        return list;
    }
}
