package com.inet.xportal.nosql.web.data;

import com.inet.xportal.nosql.web.model.PagePlugin;

/**
 * Reads a widget of a site.
 *
 */
public interface PagePluginReader<T> {

    /**
     * Widget frontend engine reading result
     * 
     * @param siteID
     *            String
     * @param module
     *            String
     * @param name
     *            String
     * @param plugin
     *            PagePlugin
     * @return T
     */
    T reader(String siteID, String module, String name, PagePlugin plugin);
}
