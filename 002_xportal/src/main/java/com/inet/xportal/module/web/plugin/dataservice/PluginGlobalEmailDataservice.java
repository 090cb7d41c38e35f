/*
 * Returns the global email list as JSON under plugin/globalemail/list for $firm_user callers. The
 * search is delegated to the utilBO inherited from the base classes.
 */
package com.inet.xportal.module.web.plugin.dataservice;

import com.inet.xportal.nosql.web.model.SiteDataModel;
import com.inet.xportal.nosql.web.model.SubFirmProfile;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.XParamUtils;

import java.util.Map;

import javax.inject.Named;

/**
 *
 * Plugin for load global email list
 *
 */
@Named("pluginglobalemaillist")
@XPortalDataService(roles = "$firm_user", description = "Global Email service")
@XPortalPageRequest(uri = "plugin/globalemail/list", inherit = true, result = "json-xstream")
public class PluginGlobalEmailDataservice extends PluginSubfirmAbstraction {

    @Override
    protected WebDataService service(SiteDataModel model, SubFirmProfile profile, AbstractBaseAction action, Map<String, Object> context) throws WebOSBOException {
        // Missing organId and keyword parameters default to empty strings, and paging comes from
        // the inherited offset and size helpers. The BO result is wrapped without changes.
        return new ObjectWebDataservice(utilBO.globalEmail(model, profile, XParamUtils.getString("organId", context, ""), XParamUtils.getString("keyword", context, ""), getPageOffset(context), getPageSize(context)));
    }

}
