/*
 * Lists the pages of the published theme site assigned to a CMS firm. The base class loads the
 * firm. This service resolves the firm's theme for the current application, finds the published
 * site for that theme and queries its pages by the site uuid.
 */
package com.inet.xportal.sphere.subfirmservice;

import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.sphere.bo.CMSPageBO;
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
 * CMSPage list service.
 *
 */
@Named("sphere_theme_page_list")
@XPortalDataService(roles = "$sub_admin", description = "Sphere Theme Page service")
@XPortalPageRequest(uri = "sphere/theme/page/list", inherit = true, result = "json-xstream")
public class CMSFirmPageListService extends CMSFirmAbstraction {

    /** CMSPageBO. */
    @Inject
    private CMSPageBO pageBO;

    /*
     * (non-Javadoc)
     * @see com.inet.xportal.sphere.subfirmservice.CMSFirmAbstraction# service (com.inet.xportal.sphere.model.CMSFirm, java.lang.String,
     * com.inet.xportal.web.action.AbstractBaseAction, java.util.Map)
     */
    @Override
    protected WebDataService service(CMSFirm firm, String owner, AbstractBaseAction action, Map<String, Object> params) throws WebOSBOException {
        String theme = this.getTheme(firm);
        // CMSSiteBO is taken from the web context cache rather than injected. An empty theme skips
        // the lookup and goes straight to the not-found path.
        CMSSite site = StringUtils.hasLength(theme) ? WebContext.INSTANCE.cache().getBean(CMSSiteBO.class).themePublished(theme) : null;
        if (site == null) {
            // The logged theme may be null or empty when the firm has no theme for this
            // application.
            logger.error("Theme {} had been removed!", theme);
            action.getViolation().add(new ViolationDTO("THEME_SITE", "THEME_SITE", 1, "THEME_NOT_FOUND"));
            throw new WebOSBOException("Bad request!");
        }

        // Pages are queried by the site's uuid, not its name.
        SearchDTO list = pageBO.query(site.getUuid(), false);
        // An empty SearchDTO replaces null, so a site without pages still returns an object.
        if (list == null) {
            list = new SearchDTO();
        }

        return new ObjectWebDataservice(list);
    }

}
