/*
 * Serves one CMS item for viewing. The base class resolves the item with the mode chosen by
 * cmsMode, and service records an analytics event, enriches the model with addHocBuilder and
 * openGraphBuilder, and returns it as a single object. It differs from the public view service
 * only in the non-preview mode value.
 */
package com.inet.xportal.cms.web.dataservice;

import com.inet.base.util.StringUtils;
import com.inet.xportal.cms.web.model.CMSItemModel;
import com.inet.xportal.cms.web.util.AnalyticsUtil;
import com.inet.xportal.sphere.model.CMSFirm;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.bo.PushEventBO;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.deployer.ConfigureLoader;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.SecurityUtil;
import com.inet.xportal.web.util.XParamUtils;

import java.util.Map;

import javax.inject.Named;

@Named(value = "cmsview")
@XPortalDataService(description = "CMS View service")
@XPortalPageRequest(uri = "cms/view", inherit = true, result = "json-xstream")
public class CMSViewDataservice extends CMSItemAbstraction {

    /**
     * Mode 0 needs all three conditions: an authenticated subject, a non-empty principal and
     * preview=true. An anonymous request asking for preview still gets mode 2.
     */
    @Override
    protected int cmsMode(AbstractBaseAction action, Map<String, Object> serviceData) {
        // authenticated preview requests use mode 0, everything else mode 2
        return SecurityUtil.isAuthenticated() && StringUtils.hasLength(SecurityUtil.getPrincipal())
                && XParamUtils.getBoolean("preview", serviceData, false) ? 0 : 2;
    }

    @Override
    protected WebDataService service(CMSFirm firm, CMSItemModel model, AbstractBaseAction action, Map<String, Object> serviceData) throws WebOSBOException {
        // need to push event detail message about this entry
        if (!ConfigureLoader.INSTANCE.getAnalytics().dataLake()) {
            // The event is pushed here only when the data-lake analytics option is off.
            WebContext.INSTANCE.cache().getBean(PushEventBO.class).message(AnalyticsUtil.messageBuilder(model, action));
        }

        addHocBuilder(model, action);

        openGraphBuilder(firm, model, action, serviceData);

        return new ObjectWebDataservice(model);
    }

}
