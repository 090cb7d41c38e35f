package com.inet.xportal.common;

/**
 * Service to create the index parameter for a page document
 */
public interface ServicePageIndex {

  /**
   * Create the index string for the page sections.
   * @param pageName the name of the page
   * @param sectionId the id of that section of a page
   * @param background the background of the page
   * @return the index data for searching
   */
  public String pageIndex( String pageName, String sectionId, String background );
}
