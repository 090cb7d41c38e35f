/*
 * Makes the homepage of the theme site assigned to a CMS firm the default homepage for the current
 * application. The base class loads the firm by owner and prefix. This service then resolves the
 * firm's theme, finds the published site for that theme and applies its homepage. Both failure
 * cases report the same SITE_THEME_NOT_FOUND code.
 */
package com.inet.xportal.sphere.subfirmservice;

import com.inet.xportal.sphere.bo.CMSSiteBO;
import com.inet.xportal.sphere.model.CMSFirm;
import com.inet.xportal.sphere.model.CMSSite;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.data.ViolationDTO;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;

import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.shiro.util.StringUtils;

/**
 * CMS site homemake service.
 *
 */
@Named("cmsdesignfirmdefault")
@XPortalDataService(roles = "$sub_admin", description = "CMS Site service")
@XPortalPageRequest(uri = "cmsdesign/firm/homemake", transaction = true, inherit = true, result = "json-xstream")
public class CMSFirmDefaultDataservice extends CMSFirmAbstraction {

    /** CMSSiteBO. */
    @Inject
    private CMSSiteBO cmsSiteBO;

    /*
     * (non-Javadoc)
     * @see com.inet.xportal.sphere.subfirmservice.CMSFirmAbstraction# service (com.inet.xportal.sphere.model.CMSFirm, java.lang.String,
     * com.inet.xportal.web.action.AbstractBaseAction, java.util.Map)
     */
    @Override
    protected WebDataService service(CMSFirm firm, String owner, AbstractBaseAction action, Map<String, Object> params) throws WebOSBOException {
        // The theme is resolved for the current application only, so a firm without an entry for
        // this application gives no theme.
        String theme = getTheme(firm);
        if (!StringUtils.hasLength(theme)) {
            logger.error("Theme is required.");
            action.getViolation().add(new ViolationDTO("SITE_THEME", "SITE_THEME", 1, "SITE_THEME_NOT_FOUND"));
            throw new WebOSBOException("Bad request!");
        }

        // A theme name whose published site no longer exists fails here with the same code as a
        // missing theme.
        CMSSite site = cmsSiteBO.themePublished(theme);
        if (site == null) {
            logger.error("Site theme {} had been removed.", theme);
            action.getViolation().add(new ViolationDTO("SITE_THEME", "SITE_THEME", 1, "SITE_THEME_NOT_FOUND"));
            throw new WebOSBOException("Bad request!");
        }
        // The homepage is applied with the cached web context. The site is returned so the caller
        // sees which site was used.
        cmsSiteBO.homepageDefault(getApplication(), WebContext.INSTANCE.cache().getWebContext(), site);

        return new ObjectWebDataservice(site);
    }
}
