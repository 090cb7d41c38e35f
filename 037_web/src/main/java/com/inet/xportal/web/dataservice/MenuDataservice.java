/*
 * Returns the menus of the requesting site for "system/menu/list" by scanning every key of the
 * MenuManager cache. Each match is copied into a new MenuDTO carrying only uuid, name and site, so
 * any other fields of the cached menu stay out of the response.
 */
package com.inet.xportal.web.dataservice;

import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.cache.MenuManager;
import com.inet.xportal.web.data.MenuDTO;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.interfaces.ListWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.inject.Named;

@Named("menulist")
@XPortalDataService(roles = "$firm_admin", description = "Menu list service")
@XPortalPageRequest(uri = "system/menu/list", result = "json-xstream")
public class MenuDataservice extends DataServiceMarker
{

    /**
     * menus of the current site
     */
    @Override
    protected WebDataService service(AbstractBaseAction action, Map<String, Object> model)
        throws WebOSBOException
    {
        // The list is created before the scan, so an empty cache gives an empty list here, never
        // null.
        List<MenuDTO> menuList = new ArrayList<>();
        for (String key : MenuManager.INSTANCE.cache().getKeys())
        {
            MenuDTO dto = MenuManager.INSTANCE.cache().getItem(key);
            // The site comparison is exact, and menus of any other site are skipped.
            if (dto.getSite().equals(action.getSiteID()))
            {
                menuList.add(new MenuDTO(dto.getUuid(), dto.getName(), dto.getSite()));
            }
        }
        return new ListWebDataservice<>(menuList);
    }
}
