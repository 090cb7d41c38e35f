/*
 * Deletes an installed theme package identified by the "theme" parameter. It refuses, with a
 * violation on the action and a WebOSBOException, when the ID is missing, when no theme loads for
 * it, or when a site still uses the theme. Only after all three checks pass does it remove the
 * package and return the removed model.
 */
package com.inet.xportal.sphere.dsgnservice;

import com.inet.xportal.sphere.bo.CMSPackageBO;
import com.inet.xportal.sphere.bo.CMSSiteBO;
import com.inet.xportal.sphere.model.CMSPackage;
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

/**
 * Theme remove dataservice.
 */
@Named("cmsdesignthemeremove")
@XPortalDataService(roles = "$firm_designer", description = "CMS Design service")
@XPortalPageRequest(uri = "cmsdesign/theme/remove", transaction = true, result = "json-xstream")
public class CMSThemeRemoveDataservice extends DataServiceMarker
{
    /**
     * Logger.
     */
    private static final Logger logger = LoggerFactory.getLogger(CMSThemeRemoveDataservice.class);

    /**
     * Package handler.
     */
    @Inject
    private CMSPackageBO packageBO;

    /**
     * Site handler.
     */
    @Inject
    private CMSSiteBO cmsSiteBO;

    /*
     * (non-Javadoc)
     * @see
     * com.inet.xportal.web.interfaces.DataServiceMarker#service(com.inet.xportal.web.action.AbstractBaseAction,
     * java.util.Map)
     */
    @Override
    protected WebDataService service(AbstractBaseAction action, Map<String, Object> params) throws WebOSBOException
    {
        // The parameter holds the theme ID used for the lookup, not the theme name.
        String id = XParamUtils.getString("theme", params);
        if (!StringUtils.hasLength(id))
        {
            logger.error("The theme ID is required.");
            action.getViolation().add(new ViolationDTO("THEME_ID", "THEME_ID", 1, "THEME_ID_MISSED"));
            throw new WebOSBOException("Bad request!");
        }
        // A null from loadTheme is the only not-found signal checked here.
        CMSPackage cmsp = packageBO.loadTheme(id);
        if (cmsp == null)
        {
            logger.error("The theme {} is not found.", id);
            action.getViolation().add(new ViolationDTO("THEME_ID", "THEME_ID", 1, "THEME_NOT_FOUND"));
            throw new WebOSBOException("Bad request!");
        }
        // existedTheme is queried with the package name, not the ID; this check must run before
        // remove so that an in-use theme is left intact.
        if (cmsSiteBO.existedTheme(cmsp.getName()))
        {
            logger.error("The theme {} is used by site.", cmsp.getName());
            action.getViolation().add(new ViolationDTO("THEME_ID", "THEME_ID", 1, "THEME_IN_USED"));
            throw new WebOSBOException("Bad request!");
        }
        // The request is declared transactional, so this removal runs inside the request's
        // transaction.
        packageBO.remove(cmsp);
        return new ObjectWebDataservice(cmsp);
    }
}
