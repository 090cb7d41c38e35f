/*
 * Serves a request for one CMS site. It reads the "site" request parameter, loads the site through
 * CMSSiteBO and returns it wrapped in an ObjectWebDataservice, which the page-request annotation
 * renders as json-xstream. A missing parameter or an unknown ID records a violation on the action
 * and aborts the request with WebOSBOException.
 */
package com.inet.xportal.sphere.siteservice;

import com.inet.xportal.sphere.bo.CMSSiteBO;
import com.inet.xportal.sphere.model.CMSSite;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.data.ViolationDTO;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.XParamUtils;

import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.shiro.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Named(value = "cmsdesignsiteload")
@XPortalDataService(roles = "$firm_designer", description = "CMS Design service")
@XPortalPageRequest(uri = "cmsdesign/site/load", result = "json-xstream")
public class CMSSiteLoadDataservice extends DataServiceMarker {

    private static final Logger logger = LoggerFactory.getLogger(CMSSiteLoadDataservice.class);

    @Inject
    private CMSSiteBO siteBO;

    @Override
    protected WebDataService service(AbstractBaseAction action, Map<String, Object> requestParams) throws WebOSBOException {
        String siteID = XParamUtils.getString("site", requestParams);
        // hasLength rejects both null and an empty string, so a request with an empty site value
        // behaves the same as one without the parameter.
        if (!StringUtils.hasLength(siteID)) {
            logger.error("The site ID is required.");
            action.getViolation().add(new ViolationDTO("SITE_ID", "SITE_ID", 1, "SITE_ID_MISSED"));
            // The violation is added before the throw, so the action already holds the reason code
            // when the exception leaves this method.
            throw new WebOSBOException("Bad request!");
        }

        // A null result from load is the only way an unknown ID is detected here.
        CMSSite site = siteBO.load(siteID);
        if (site == null) {
            logger.error("The site ID {} is not found.", siteID);
            action.getViolation().add(new ViolationDTO("SITE_ID", "SITE_ID", 1, "SITE_NOT_MISSED"));
            throw new WebOSBOException("Bad request!");
        }

        return new ObjectWebDataservice(site);
    }


}
