/*
 * Answers theme list requests by setting a "category" entry in the request parameters and passing
 * the whole map to the marketplace theme query. The query result is wrapped for the json-xstream
 * result. The category's default, used when "appname" is absent, depends on the current web
 * context.
 */
package com.inet.xportal.module.web.plugin.dataservice;

import com.inet.xportal.nosql.web.model.SiteDataModel;
import com.inet.xportal.nosql.web.model.SubFirmProfile;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.deployer.ConfigureLoader;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.XParamUtils;

import java.util.Map;

import javax.inject.Named;

@Named("marketplacethemelist")
@XPortalDataService(description = "Theme service")
@XPortalPageRequest(uri = "marketplace/themelist", inherit = true, result = "json-xstream")
public class MarketplaceThemeDataservice extends PluginSubfirmAbstraction {

    @Override
    protected WebDataService service(SiteDataModel siteModel, SubFirmProfile firmModel, AbstractBaseAction action,
            Map<String, Object> param) throws WebOSBOException {
        // When the cached web context equals the configured collaboration context, a missing
        // appname gives an empty category. Otherwise it falls back to the action's application,
        // e.g. no appname with application "crm" gives category "crm".
        if (ConfigureLoader.INSTANCE.serviceContext().collaborataion().equals(WebContext.INSTANCE.cache().getWebContext())) {
            param.put("category", XParamUtils.getString("appname", param, ""));
        } else {
            param.put("category", XParamUtils.getString("appname", param, action.getApplication()));
        }
        // The param map is changed in place before the query, so themeQuery sees the category
        // together with every other request parameter.
        return new ObjectWebDataservice(marketplace().themeQuery(param));
    }
}
