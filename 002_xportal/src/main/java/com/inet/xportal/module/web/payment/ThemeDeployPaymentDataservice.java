/*
 * Provides the theme-deployment hooks of AbstractServiceBase. The firm is found from the
 * organization ID in 'firmPaidId', the applications come from serviceBO for the firm service and
 * its theme configures, and funcService names the service and method pair for deployment. The
 * final service step returns an empty-string result.
 */
package com.inet.xportal.module.web.payment;

import com.inet.xportal.module.web.model.CloudApplication;
import com.inet.xportal.module.web.model.FirmInformation;
import com.inet.xportal.module.web.model.FirmService;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.XParamUtils;

import java.util.List;
import java.util.Map;

import javax.inject.Named;

import org.apache.shiro.util.StringUtils;

@Named("firmpaydeploytheme")
@XPortalDataService(description = "Theme Deploy Payment service")
public class ThemeDeployPaymentDataservice extends AbstractServiceBase {

    @Override
    protected String[] funcService(CloudApplication app, AbstractBaseAction action, Map<String, Object> params) {
        // The same pair is returned for every application; app, action and params are not read.
        return new String[]{"CMSThemeDeployService", "deploy"};
    }

    @Override
    protected FirmInformation firmService(AbstractBaseAction action, Map<String, Object> params) throws WebOSBOException {
        String organID = XParamUtils.getString("firmPaidId", params);
        // A missing ID returns null. A firm that is not found is logged and also comes back as
        // null.
        if (!StringUtils.hasLength(organID)) {
            logger.debug("Organization ID is missed.");
            return null;
        }
        FirmInformation information = firmBO.loadByOrganId(organID);
        if (information == null) {
            logger.debug("Organization {} is not found.", organID);
        }
        return information;
    }

    @Override
    protected List<CloudApplication> application(FirmInformation information, FirmService firmService, List<String> themeConfigures, AbstractBaseAction action, Map<String, Object> params) throws WebOSBOException {
        // Applications are resolved only from the firm service and the theme configure list; the
        // firm information and request are not consulted.
        return serviceBO.applications(firmService, themeConfigures);
    }

    @Override
    protected WebDataService service(FirmInformation information, FirmService firmService, List<String> themeConfigures, AbstractBaseAction action, Map<String, Object> params) throws WebOSBOException {
        // Returns an empty result whatever the input, and the firm and applications are not used
        // here.
        return new ObjectWebDataservice("");
    }

}
