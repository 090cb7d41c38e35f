/*
 * Returns the menu item whose id is given in the request as JSON for admin clients.
 */
package com.inet.xportal.nosql.web.dataservice;

import com.inet.xportal.nosql.web.bo.MenuBO;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.model.UUIDModel;

import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

/**
 * Load menu item
 */
@Named("menuload")
@XPortalDataService(roles = { "$firm_admin" }, description = "Menu load service")
@XPortalPageRequest(uri = "system/menu/load", result = "json-xstream")
public class MenuLoadDataservice extends DataServiceMarker {

    @Inject
    private MenuBO menuBO;

    /**
     * {@inheritDoc}
     */
    @Override
    protected WebDataService service(AbstractBaseAction action, Map<String, Object> param) throws WebOSBOException {
        UUIDModel model = action.getModel(UUIDModel.class);
        // Only the id from the bound UUIDModel is used, and whatever menuBO.load returns for it is
        // wrapped unchanged, with no not-found check here.
        return new ObjectWebDataservice(this.menuBO.load(model.getId()));
    }
}
