/*
 * Menu context record that adds a uuid and its menu id on top of the fields inherited from
 * MenuContextDTO; it has accessors only.
 */
package com.inet.xportal.cms.web.model;

import com.inet.xportal.cms.web.data.MenuContextDTO;

public class MenuContext extends MenuContextDTO {

    private String uuid;
    private String menuID;

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getMenuID() {
        return menuID;
    }

    public void setMenuID(String menuID) {
        this.menuID = menuID;
    }

}
