/*
 * Static helpers that load resource bundles and look up localized strings. Every failure becomes
 * null for a bundle or an empty string for text.
 */
package com.inet.xportal.web.util;

import java.util.Locale;
import java.util.ResourceBundle;

/**
 * 
 * Resource bundle localization helper utilities
 */
public class ResourceBundleUtil {
  /**
   * Uses the default locale; a missing bundle yields null instead of throwing
   * MissingResourceException.
   */
  public static ResourceBundle getBundle(String resourceName) {
    try {
      return ResourceBundle.getBundle(resourceName);
    } catch (Exception e) {}
    return null;
  }
  
  public static String getText(String resourceName, String key) {
    try {
      ResourceBundle resourceBundle = getBundle(resourceName);
      if (resourceBundle != null) {
        // containsKey also searches parent bundles, so a key defined only in the base bundle is
        // still found. A missing key or bundle falls through to an empty string.
        if (resourceBundle.containsKey(key)) {
          return resourceBundle.getString(key);
        }
      }
    } catch (Exception e) {}
    return "";
  }
  
  public static ResourceBundle getBundle(String resourceName, Locale locale) {
    try {
      return ResourceBundle.getBundle(resourceName, locale);
    } catch (Exception e) {}
    return null;
  }
  
  /**
   * Same lookup as the two-argument form, but with the given locale and the usual ResourceBundle
   * fallback chain.
   */
  public static String getText(String resourceName, Locale locale, String key) {
    try {
      ResourceBundle resourceBundle = getBundle(resourceName, locale);
      if (resourceBundle != null) {
        if (resourceBundle.containsKey(key)) {
          return resourceBundle.getString(key);
        }
      }
    } catch (Exception e) {}
    return "";
  }
}
