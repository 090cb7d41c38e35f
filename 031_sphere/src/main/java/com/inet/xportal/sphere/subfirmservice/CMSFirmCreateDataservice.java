/*
 * Creates a new CMSFirm for the calling organisation from a published CMS site chosen by the
 * "name" parameter. It overrides loadCMSFirm to build and check a fresh firm instead of loading
 * one, and the base class then passes that firm to service, which saves it under an author. Each
 * failed check records a violation on the action and throws, so nothing is saved.
 */
package com.inet.xportal.sphere.subfirmservice;

import com.inet.xportal.sphere.bo.CMSSiteBO;
import com.inet.xportal.sphere.cache.SitePublishManager;
import com.inet.xportal.sphere.data.ServiceDTO;
import com.inet.xportal.sphere.data.StatusType;
import com.inet.xportal.sphere.model.CMSFirm;
import com.inet.xportal.sphere.model.CMSSite;
import com.inet.xportal.sphere.utils.CMSDeployUtil;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.cache.MemberManager;
import com.inet.xportal.web.data.ViolationDTO;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.XParamUtils;

import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.shiro.util.StringUtils;

/**
 * CMS Firm create service.
 *
 */
@Named("cmsdesignfirmcreate")
@XPortalDataService(roles = "$sub_admin", description = "CMS Design service")
@XPortalPageRequest(uri = "cmsdesign/firm/create", transaction = true, inherit = true, result = "json-xstream")
public class CMSFirmCreateDataservice extends CMSFirmAbstraction {

    /** CMSSiteBO. */
    @Inject
    private CMSSiteBO siteBO;

    /**
     * Build a new CMSFirm for the CMS prefix.
     *
     * @param prefix
     *        CMS prefix
     * @return CMSFirm
     * @throws WebOSBOException
     *         exception occur.
     */
    @Override
    protected CMSFirm loadCMSFirm(String organId, String prefix, AbstractBaseAction action, Map<String, Object> params) throws WebOSBOException {
        // The checks run in order: site name, then published prefixes, then the published site,
        // then stored prefixes. The first check that fails decides which violation code is
        // returned.
        String siteName = XParamUtils.getString("name", params);
        if (!StringUtils.hasLength(siteName)) {
            logger.error("Site name is required.");
            action.getViolation().add(new ViolationDTO("SITE_NAME", "SITE_NAME", 1, "SITE_NAME_MISSED"));
            throw new WebOSBOException("Bad request!");
        }

        CMSFirm firm = new CMSFirm();
        firm.setOwner(organId);
        // When "brief" is missing, the brief becomes an empty string.
        firm.setBrief(XParamUtils.getString("brief", params, ""));

        // This prefix comes from the base getCMSPrefix: the "prefix" parameter if it is present,
        // otherwise the caller's own prefix.
        firm.setPrefix(prefix);
        // The firm type is true only when the new firm reuses the caller's own prefix.
        firm.setFirmType(this.firmPrefix(action, prefix));

        // check the exists firm with the same prefix
        if (SitePublishManager.INSTANCE.sites().contains(firm.getPrefix())) {
            logger.error("Prefix {} is existed.", firm.getPrefix());
            action.getViolation().add(new ViolationDTO("CMS_PREFIX", "CMS_PREFIX", 1, "CMS_PREFIX_DUPLICATED"));
            throw new WebOSBOException("Bad request!");
        }

        // Only a published site under this name is accepted.
        CMSSite site = siteBO.loadPublished(siteName);
        if (site == null) {
            logger.error("The site name {} is not found.", siteName);
            action.getViolation().add(new ViolationDTO("SITE_NAME", "SITE_NAME", 1, "SITE_NOT_FOUND"));
            throw new WebOSBOException("Bad request!");
        }

        // This second duplicate check covers stored firms whose prefix is not among the published
        // sites.
        if (firmBO.loadByPrefix(firm.getPrefix()) != null) {
            logger.error("Prefix {} is existed.", firm.getPrefix());
            action.getViolation().add(new ViolationDTO("CMS_PREFIX", "CMS_PREFIX", 1, "CMS_PREFIX_DUPLICATED"));
            throw new WebOSBOException("Bad request!");
        }

        // The firm starts enabled only if the site's status string equals PUBLISHED.
        firm.setEnabled(StatusType.PUBLISHED.name().equals(site.getStatus()));
        ServiceDTO dto = new ServiceDTO();
        dto.setApplication(getApplication());
        // The site's page index is normalised through CMSDeployUtil before it is stored.
        dto.setPageIndex(CMSDeployUtil.getPageIndex(site.getPageIndex()));
        dto.setTheme(site.getThemeName());
        // The firm starts with one application entry, which links the current application to the
        // site's theme and page index.
        firm.getApplication().add(dto);

        return firm;
    }

    /**
     * Save the new firm with its author.
     */
    @Override
    protected WebDataService service(CMSFirm firm, String organId, AbstractBaseAction action, Map<String, Object> params) throws WebOSBOException {
        // When "author" is given, the display name comes from MemberManager. Otherwise the organ
        // id serves as author, and the name is the action's principal.
        String author = XParamUtils.getString("author", params);
        String authorName = "";
        if (StringUtils.hasLength(author)) {
            authorName = MemberManager.INSTANCE.getFullname(author);
        } else {
            author = organId;
            authorName = action.getPrincipal();
        }

        // add returns the new id, and that id is set on the firm before it is returned as JSON.
        firm.setUuid(firmBO.add(firm, author, authorName));
        return new ObjectWebDataservice(firm);
    }
}
