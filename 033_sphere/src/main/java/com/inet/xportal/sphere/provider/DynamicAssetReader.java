package com.inet.xportal.sphere.provider;

import com.inet.xportal.sphere.model.CMSFirm;

import java.util.List;

/**
 * This provider definitions the plugin is built dynamically.
 *
 */
public interface DynamicAssetReader {

    /**
     * The dynamical plugin is added styles/scripts.
     *
     * @param site is the CMS site profile.
     * @param pageID the page is kept on the CMS site.
     * @param pluginID is ID of the plugin different on packages.
     * @param page is a page scope.
     *
     * @return is an object adapter with the plugin caches.
     */
    Object assetBuilder(CMSFirm site, String pageID, List<String> pluginID, String page);
}
