/*
 * Admin endpoint that lists the variants of the application named by "appID". When a "type"
 * parameter is present, the list is narrowed to that type.
 */
package com.inet.xportal.unifiedpush.admservice;

import com.inet.xportal.module.web.bo.GenericVariantBO;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.XParamUtils;

import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.shiro.util.StringUtils;

@Named("unifiedvariantlist")
@XPortalDataService(roles = "$firm_admin", description = "Unified push service")
@XPortalPageRequest(uri = "unipush/variant/list", result = "json-xstream")
public class VariantListDataservice extends DataServiceMarker {

    @Inject
    private GenericVariantBO variantBO;

    @Override
    protected WebDataService service(AbstractBaseAction action, final Map<String, Object> params) throws WebOSBOException {
        String appID = XParamUtils.getString("appID", params);
        String type = XParamUtils.getString("type", params);
        // The type decides which overload runs. For example, type "IOS" calls
        // queryByApplication(appID, "IOS"), while a missing or empty type returns every variant of
        // the application.
        if (StringUtils.hasLength(type)) {
            return new ObjectWebDataservice(variantBO.queryByApplication(appID, type));
        }
        return new ObjectWebDataservice(variantBO.queryByApplication(appID));
    }
}
