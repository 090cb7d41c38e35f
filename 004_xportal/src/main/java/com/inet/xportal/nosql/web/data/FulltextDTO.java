package com.inet.xportal.nosql.web.data;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds the information about a field, which should be used for fulltext search
 */
public class FulltextDTO {

  private final String   fulltextField;

  private final boolean  html;

  private final String   fulltextName;

  private final String   fulltextCategory;

  private final String[] fulltextAttributeFields;

  /**
   * Starts empty and no constructor argument fills it; the getter returns this same map, so
   * entries are added through it. Being final, the map is never replaced.
   */
  private final Map<String, String[]> fulltextDictionary = new HashMap<String, String[]>();;

  /**
   * @param fulltextName the name of the fulltext data
   * @param fulltextField the field with the data for the fulltext search
   * @param html set true, if the text from the field is HTML
   * @param fulltextCategory the category of the fulltext
   * @param fulltextAttributeFields the attribute fields of the fulltext
   */
  public FulltextDTO(String fulltextName, String fulltextField, boolean html, String fulltextCategory, String[] fulltextAttributeFields) {

    // Name precedes field among the String parameters, so swapped arguments still compile.
    this.fulltextName = fulltextName;
    this.fulltextField = fulltextField;
    this.html = html;
    this.fulltextCategory = fulltextCategory;
    // The array is kept without a copy, so later changes by the caller show through the getter.
    this.fulltextAttributeFields = fulltextAttributeFields;
  }

  /**
   * @return the fulltextField
   */
  public String getFulltextField() {
    return fulltextField;
  }

  /**
   * @return true, if the content is checked as HTML
   */
  public boolean isHtml() {
    return html;
  }

  /**
   * @return the fulltextName
   */
  public String getFulltextName() {
    return fulltextName;
  }

  /**
   * @return the fulltextCategory
   */
  public String getFulltextCategory() {
    return fulltextCategory;
  }

  /**
   * @return the fulltextAttributeFields
   */
  public String[] getFulltextAttributeFields() {
    return fulltextAttributeFields;
  }

  /**
   * @return the fulltextDictionary
   */
  public Map<String, String[]> getFulltextDictionary() {
    return fulltextDictionary;
  }
}
