/*
 * Lists CMS applications for firm administrators, either all of them or only those with a
 * requested status, and returns the search result as JSON.
 */
package com.inet.xportal.sphere.admservice;

import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.sphere.bo.CMSApplicationBO;
import com.inet.xportal.sphere.data.StatusType;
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
 * Application list
 */
@XPortalDataService(roles = { "$firm_admin" }, description = "CMS Application service")
@XPortalPageRequest(uri = "cms/application/list", result = "json-xstream")
@Named("cmsapplicationlist")
public class CMSApplicationDataservice extends DataServiceMarker {

    @Inject
    private CMSApplicationBO appBO;

    @Override
    protected WebDataService service(AbstractBaseAction abstractBaseAction, Map<String, Object> requestParams) throws WebOSBOException {

        SearchDTO response;
        String statusType = XParamUtils.getString("status", requestParams);
        // Without a status parameter every application is queried; otherwise the value must name a
        // StatusType constant, so status=DESIGN calls queryByStatus(DESIGN).
        if (StringUtils.hasLength(statusType) == false || StatusType.valueOf(statusType) == null) {
            response = appBO.query();
        } else {
            response = appBO.queryByStatus(StatusType.valueOf(statusType));
        }
        // A null search result is replaced by an empty SearchDTO, so the response always carries
        // an object.
        if (response == null) {
            response = new SearchDTO();
        }
        return new ObjectWebDataservice(response);
    }
}
