/*
 * Serves the theme/marketplace/areas request. It reads the "theme" parameter, loads the matching
 * ApplicationSummary through the injected business object and returns that summary's areas as a
 * list result. A missing theme parameter records a THEME_ID_MISSED violation on the action and
 * aborts with WebOSBOException. A theme that cannot be found does not fail.
 */
package com.inet.xportal.cms.web.marketplace.dataservice;

import com.inet.xportal.cms.web.bo.ApplicationSummaryBO;
import com.inet.xportal.cms.web.model.ApplicationSummary;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.data.ViolationDTO;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.interfaces.ListWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.XParamUtils;

import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.shiro.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Named("thememarketplaceareas")
@XPortalDataService(description = "Theme Market service")
@XPortalPageRequest(uri = "theme/marketplace/areas", inherit = true, result = "json-xstream")
public class ThemeProfileAreaDataservice extends DataServiceMarker {

    private final static Logger logger = LoggerFactory.getLogger(ThemeProfileAreaDataservice.class);

    @Inject
    private ApplicationSummaryBO appBO;

    @Override
    protected WebDataService service(AbstractBaseAction action, Map<String, Object> params) throws WebOSBOException {

        String _theme = XParamUtils.getString("theme", params);


        // hasLength rejects both null and "", so a parameter sent empty counts as absent. The
        // violation is added before the throw so the action carries the reason code along with the
        // failure.
        if (!StringUtils.hasLength(_theme)) {
            logger.error("Theme ID is required.");
            action.getViolation().add(new ViolationDTO("THEME_ID", "THEME_ID", 1,
                    "THEME_ID_MISSED"));
            throw new WebOSBOException("Bad request!");
        }

        ApplicationSummary appManifesto = appBO.load(_theme);
        // When the theme is unknown, a default-constructed summary stands in, so the reply is
        // still a list result and not an error.
        if (appManifesto == null) {
            appManifesto = new ApplicationSummary();
        }

        return new ListWebDataservice(appManifesto.getAreas());
    }

}
