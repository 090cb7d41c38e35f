package com.inet.xportal.sphere.utils;

import com.inet.xportal.sphere.model.CMSPage;
import com.inet.xportal.sphere.model.CMSSite;

import java.util.HashMap;
import java.util.Map;

import org.apache.shiro.util.CollectionUtils;

/**
 * Helpers that merge page or site specific settings over a base map
 */
public class PageBuilder {

   /**
    * Helper method to create the custom defined area for the page
    *
    * @param areaMap cms site area
    * @param page    cms page
    * @return map
    */
   public static Map<String, String> areaMapBuilder(final Map<String, String> areaMap, final CMSPage page) {
      // The base map is copied so the caller's site map is left unchanged. Page entries then
      // replace base entries with the same key, and a null or empty custom area returns a plain
      // copy.
      Map<String, String> map = new HashMap<>(areaMap);
      if (!CollectionUtils.isEmpty(page.getCustomArea())) {
         for (String key : page.getCustomArea().keySet()) {
            map.put(key, page.getCustomArea().get(key));
         }
      }
      return map;
   }

   /**
    * Helper method to create the custom defined area for the cms site
    *
    * @param areaMap cms site area
    * @param site    cms site
    * @return map
    */
   public static Map<String, String> areaMapBuilder(final Map<String, String> areaMap, final CMSSite site) {
      // Works like the page overload. Site entries win over base entries with the same key, and
      // the passed map is not modified.
      Map<String, String> map = new HashMap<>(areaMap);
      if (!CollectionUtils.isEmpty(site.getCustomArea())) {
         for (String key : site.getCustomArea().keySet()) {
            map.put(key, site.getCustomArea().get(key));
         }
      }
      return map;
   }

   /**
    * Helper method to append the styles
    *
    * @param styleMap cms site style
    * @param page     cms page
    * @return map
    */
   public static Map<String, String> styleBuilder(final Map<String, String> styleMap, final CMSPage page) {
      // Page styles override site styles with the same key. The passed map is copied, never
      // modified.
      Map<String, String> map = new HashMap<>(styleMap);
      if (!CollectionUtils.isEmpty(page.getStyles())) {
         for (String key : page.getStyles().keySet()) {
            map.put(key, page.getStyles().get(key));
         }
      }
      return map;
   }
}
