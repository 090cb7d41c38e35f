package com.inet.xportal.sphere.utils;

import com.inet.xportal.sphere.model.CMSPage;
import com.inet.xportal.sphere.model.CMSSite;

import java.util.HashMap;
import java.util.Map;

import org.apache.shiro.util.AntPathMatcher;
import org.apache.shiro.util.CollectionUtils;

public class PageBuilder {

    private static final AntPathMatcher path = new AntPathMatcher();

    /**
     * Path on Ant style is matched.
     *
     * @param pattern is the path prefix.
     * @param value is the URI checked.
     * @return true if the pattern is matched.
     */
    public static boolean uriMatched(String pattern, String value) {

        return path.match("/" + pattern + "/**", value);
    }

    /**
     * Regions of the site is built.<br>
     * The site regions keep content of the layout is different with each customize pages.
     * The page will be load all information on the regions to override regions of the parent scope.
     *
     * @param regions is predicted information at the scope.
     * @param page is found at the scope.
     * @return regions.
     */
    public static Map<String, String> areaMapBuilder(Map<String, String> regions, CMSPage page) {

        // Works on a copy, so the caller's regions map is left unchanged. Page custom areas
        // overwrite entries with the same key.
        Map<String, String> areaMap = new HashMap<>(regions);
        if (!CollectionUtils.isEmpty(page.getCustomArea())) {
            for (String area : page.getCustomArea().keySet()) {
                areaMap.put(area, page.getCustomArea().get(area));
            }
        }
        return areaMap;
    }

    /**
     * Regions of the site is built.<br>
     * All sites show layout profile as predicted of the module.
     *
     * @param regions is predicted information at the scope.
     * @param site is found at the scope.
     * @return regions.
     */
    public static Map<String, String> areaMapBuilder(Map<String, String> regions, CMSSite site) {

        // Same copy-then-override rule, with the site's custom areas winning over the given
        // regions.
        Map<String, String> areaMap = new HashMap<>(regions);
        if (!CollectionUtils.isEmpty(site.getCustomArea())) {
            for (String area : site.getCustomArea().keySet()) {
                areaMap.put(area, site.getCustomArea().get(area));
            }
        }
        return areaMap;
    }

    /**
     * Styling class at the area is insident at the style property of the container.
     *
     * @param styleMap is the base styles.
     * @param page overrides the base styles.
     * @return styles of the page.
     */
    public static Map<String, String> styleBuilder(Map<String, String> styleMap, CMSPage page) {

        // Copy of the base styles. Page styles replace entries with the same area key.
        Map<String, String> pageStyle = new HashMap<>(styleMap);
        if (!CollectionUtils.isEmpty(page.getStyles())) {
            for (String area : page.getStyles().keySet()) {
                pageStyle.put(area, page.getStyles().get(area));
            }
        }
        return pageStyle;
    }
}
