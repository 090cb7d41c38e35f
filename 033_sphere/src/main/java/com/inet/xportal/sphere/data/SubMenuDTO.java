/*
 * Immutable description of one sub menu entry: its id, owning application, display name, target
 * page, and whether the name is a resource key.
 */
package com.inet.xportal.sphere.data;

/** Sub menu definition. */
public class SubMenuDTO {
  private final String application;
  private final String uuid;
  private final String name;
  private final boolean resourceKey;
  private final String page;

  /**
   * Arguments run uuid then application, the reverse of the field order, so callers must pass them
   * in this order.
   */
  public SubMenuDTO(final String uuid, final String application, final String name, boolean resourceKey, final String page) {
    this.uuid = uuid;
    this.application = application;
    this.name = name;
    this.resourceKey = resourceKey;
    this.page = page;
  }

  public String getUuid() {
    return uuid;
  }

  public String getApplication() {
    return application;
  }

  public String getName() {
    return name;
  }

  public boolean isResourceKey() {
    return resourceKey;
  }

  public String getPage() {
    return page;
  }
}
