/*
 * Kinds of package handled: theme, plugin or application.
 */
package com.inet.xportal.sphere.data;

public enum PackageType {
  THEME, PLUGIN, APPLICATION
}
