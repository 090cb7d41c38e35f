/*
 * Returns the images of the current site for one module, either all of them or only those under a
 * given path. An empty module falls back to the default key _##, and a gallery flag, false unless
 * sent, is passed to either query.
 */
package com.inet.xportal.nosql.web.dataservice;

import com.inet.xportal.nosql.web.bo.ResourceImageBO;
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

@Named("resimagelist")
@XPortalDataService(roles = "$firm_admin", description = "Resource Image service")
@XPortalPageRequest(uri = "system/images/list", result = "json-xstream")
public class ResourceImageDataservice extends DataServiceMarker {

    @Inject
    private ResourceImageBO resourceBO;

    @Override
    protected WebDataService service(AbstractBaseAction action, Map<String, Object> params) throws WebOSBOException {

        String module = XParamUtils.getString("module", params);
        if (!StringUtils.hasLength(module)) {
            module = "_##";
        }

        String path = XParamUtils.getString("path", params);
        boolean gallery = XParamUtils.getBoolean("gallery", params, false);
        // A non-empty path selects queryByPath; without one the whole module is read through
        // query, with the same site, module and gallery values.
        if (StringUtils.hasLength(path)) {
            return new ObjectWebDataservice(resourceBO.queryByPath(action.getSiteID(), module, path, gallery));
        }

        return new ObjectWebDataservice(resourceBO.query(action.getSiteID(), module, gallery));
    }
}
