/*
 * Holds one default area-to-plugin assignment of a firm page. The area, plugin name and page id
 * are fixed at construction. The loaded plugin package and the area's visibility can be changed
 * later.
 */
package com.inet.xportal.sphere.data;

import com.inet.xportal.sphere.model.CMSPackage;

/**
 * Firm default area plugin.
 */
public class FirmAreaPluginDTO {
  private final String areaName;
  /**
   * The true initializer is always replaced by the constructor argument.
   */
  private boolean areaVisible = true;
  private final String pluginName;
  private final String pageID;
  /**
   * Null until setPlugin is called; the constructor does not resolve it from pluginName.
   */
  private CMSPackage plugin;
  private final boolean customable;

  public FirmAreaPluginDTO(final String areaName, final String pluginName, final String pageID, boolean customable, boolean areaVisible) {
    this.areaName = areaName;
    this.pluginName = pluginName;
    this.pageID = pageID;
    this.customable = customable;
    this.areaVisible = areaVisible;
  }

  public String getPluginName() {
    return pluginName;
  }

  public String getPageID() {
    return pageID;
  }

  public CMSPackage getPlugin() {
    return plugin;
  }

  public void setPlugin(CMSPackage plugin) {
    this.plugin = plugin;
  }

  public String getAreaName() {
    return areaName;
  }

  public boolean isAreaVisible() {
    return areaVisible;
  }

  public void setAreaVisible(boolean areaVisible) {
    this.areaVisible = areaVisible;
  }

  /** Plugin Associated area can be customable. */
  public boolean isCustomable() {
    return customable;
  }

}
