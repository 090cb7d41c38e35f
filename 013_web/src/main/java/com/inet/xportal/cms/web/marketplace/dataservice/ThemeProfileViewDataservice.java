/*
 * Serves the theme/marketplace/view request and returns the ThemeProfile found for the "theme"
 * parameter as a single-object result. Unlike the load service, it looks the profile up with
 * profileBO.load rather than by code. It also returns the model object itself instead of a built
 * JSON object.
 */
package com.inet.xportal.cms.web.marketplace.dataservice;

import com.inet.xportal.cms.web.bo.ThemeProfileBO;
import com.inet.xportal.cms.web.model.ThemeProfile;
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

@Named("thememarketplaceview")
@XPortalDataService(description = "Theme Market service")
@XPortalPageRequest(uri = "theme/marketplace/view", inherit = true, result = "json-xstream")
public class ThemeProfileViewDataservice extends DataServiceMarker {

    private final static Logger logger = LoggerFactory.getLogger(ThemeProfileViewDataservice.class);

    @Inject
    private ThemeProfileBO profileBO;

    @Override
    protected WebDataService service(AbstractBaseAction action, Map<String, Object> params) throws WebOSBOException {

        String _theme = XParamUtils.getString("theme", params);
        // A null or empty theme records THEME_ID_MISSED and throws, so the business object is
        // never called with a blank key.
        if (!StringUtils.hasLength(_theme)) {
            logger.error("Theme UUID is required.");
            action.getViolation().add(new ViolationDTO("THEME_ID", "THEME_ID", 1,
                    "THEME_ID_MISSED"));
            throw new WebOSBOException("Bad request!");
        }

        ThemeProfile profile = profileBO.load(_theme);
        // An unknown theme is an error here, reported as THEME_NOT_FOUND under the THEME_ID field.
        // There is no fallback to an empty object as in the areas service.
        if (profile == null) {
            logger.error("Theme {} is not found.", _theme);
            action.getViolation().add(new ViolationDTO("THEME_ID", "THEME_ID", 1,
                    "THEME_NOT_FOUND"));
            throw new WebOSBOException("Bad request!");
        }

        return new ObjectWebDataservice(profile);
    }

}
