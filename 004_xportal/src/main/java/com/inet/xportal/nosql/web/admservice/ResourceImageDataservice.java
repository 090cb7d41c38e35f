/*
 * Lists the image records of the caller's site for one module, falling back to a fixed default
 * module when none is given. With a non-empty path the query is narrowed to that path, otherwise
 * the whole module is queried; the gallery flag, false when absent, is passed to either query. A
 * null result is replaced by an empty SearchDTO, so the response always carries an object.
 */
package com.inet.xportal.nosql.web.admservice;

import com.inet.xportal.nosql.web.bo.ResourceImageBO;
import com.inet.xportal.nosql.web.data.SearchDTO;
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

/**
 * The resource image dataservice.
 */
@Named(value = "resimagelist")
@XPortalDataService(roles = "$firm_admin", description = "Resource Image service")
@XPortalPageRequest(uri = "system/images/list", result = "json-xstream")
public class ResourceImageDataservice extends DataServiceMarker {

    /**
     * Runs both the path query and the module query.
     */
    @Inject
    private ResourceImageBO resourceBO;

    /**
     * {@inheritDoc}
     */
    @Override
    protected WebDataService service(AbstractBaseAction action, Map<String, Object> params) throws WebOSBOException {
        String module = XParamUtils.getString("module", params);
        if (!StringUtils.hasLength(module)) {
            module = "_##";
        }

        String path = XParamUtils.getString("path", params);
        boolean gallery = XParamUtils.getBoolean("gallery", params, false);
        SearchDTO result = null;
        if (StringUtils.hasLength(path)) {
            result = resourceBO.queryByPath(action.getSiteID(), module, path, gallery);
        }
        else {
            result = resourceBO.query(action.getSiteID(), module, gallery);
        }
        if (result == null) {
            result = new SearchDTO<>();
        }
        return new ObjectWebDataservice(result);
    }
}
