package com.inet.xportal.sphere.data;

import org.apache.shiro.util.StringUtils;

/**
 * Firm association Theme Data Object.
 */
public class ServiceDTO {
  /**
   * Optional second application that this service also serves; empty or null means none.
   */
  private String application;
  private String otherapp;
  private String version;
  private String theme;
  private String pageIndex;
  private String adminIndex;

  /**
   * @return the application
   */
  public String getApplication() {
    return application;
  }

  /**
   * @param application the application to set
   */
  public void setApplication(String application) {
    this.application = application;
  }

  /**
   * @return the otherapp
   */
  public String getOtherapp() {
    return otherapp;
  }

  /**
   * @param otherapp the otherapp to set
   */
  public void setOtherapp(String otherapp) {
    this.otherapp = otherapp;
  }

  /**
   * @return the version
   */
  public String getVersion() {
    return version;
  }

  /**
   * @param version the version to set
   */
  public void setVersion(String version) {
    this.version = version;
  }

  /**
   * @return the theme
   */
  public String getTheme() {
    return theme;
  }

  /**
   * @param theme the theme to set
   */
  public void setTheme(String theme) {
    this.theme = theme;
  }

  /**
   * @return the pageIndex
   */
  public String getPageIndex() {
    return pageIndex;
  }

  /**
   * @param pageIndex the pageIndex to set
   */
  public void setPageIndex(String pageIndex) {
    this.pageIndex = pageIndex;
  }

  /**
   * @return the adminIndex
   */
  public String getAdminIndex() {
    return adminIndex;
  }

  /**
   * @param adminIndex the adminIndex to set
   */
  public void setAdminIndex(String adminIndex) {
    this.adminIndex = adminIndex;
  }

  /** Copy a new {@link ServiceDTO} with application replaced. */
  public ServiceDTO copy(final String application) {
    ServiceDTO dto = new ServiceDTO();
    dto.setApplication(application);// This is the only different
    dto.setOtherapp(otherapp);
    dto.setPageIndex(pageIndex);
    dto.setAdminIndex(adminIndex);
    dto.setTheme(theme);
    dto.setVersion(version);
    return dto;
  }

  /** Check this service is usable to application. */
  public boolean available(final String application) {
    // Requires a non-null argument. Example: application "a", otherapp "b": available("b") is true
    // and available("c") is false.
    boolean result = false;
    if (application.equals(this.application)) {
      result = true;
    } else if (StringUtils.hasLength(otherapp)) {
      result = application.equals(otherapp);
    }
    return result;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (obj == null) {
      return false;
    }

    ServiceDTO other = (ServiceDTO) obj;
    if (this.application.equals(other.application) || this.application.equals(other.otherapp)) {
      return true;
    } else if (StringUtils.hasLength(this.otherapp)) {
      return this.otherapp.equals(other.otherapp) || this.otherapp.equals(other.application);
    }
    return false;
  }

}
