/*
 * Serializable snapshot of a published theme: a map of page indexes plus a flag saying whether the
 * default index applies.
 */
package com.inet.xportal.sphere.data;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Theme a data object.
 */
public class ThemeDTO implements Serializable {

  private static final long serialVersionUID = -374822535513864288L;

  private final Map<String, String> indexes;
  private final boolean indexDefault;

  /**
   * Gives an empty mutable index map and a false flag; the menu data service returns this when no
   * theme is found.
   */
  public ThemeDTO() {
    this(new HashMap<String, String>(), false);
  }

  public ThemeDTO(Map<String, String> indexes, boolean indexDefault) {
    this.indexes = indexes;
    this.indexDefault = indexDefault;
  }

  /**
   * Returns the stored map itself, so a caller's changes show in this object.
   */
  public Map<String, String> getIndexes() {
    return indexes;
  }

  public boolean isIndexDefault() {
    return indexDefault;
  }

}
