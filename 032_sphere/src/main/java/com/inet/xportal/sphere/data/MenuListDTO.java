package com.inet.xportal.sphere.data;

import java.util.List;

/** Menu of one application: its label and its sub menus (pages). */
public class MenuListDTO {
  private final String name;
  private final List<SubMenuDTO> items;

  public MenuListDTO(final String name, final List<SubMenuDTO> items) {
    this.name = name;
    this.items = items;
  }

  public String getName() {
    return name;
  }

  public List<SubMenuDTO> getItems() {
    return items;
  }
}
