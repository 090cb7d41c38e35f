package com.inet.xportal.cms.web.bo;

import com.inet.xportal.module.web.model.FirmInformation;
import com.inet.xportal.module.web.util.FirmServiceUtil;
import com.inet.xportal.sphere.bo.CMSFirmBO;
import com.inet.xportal.sphere.bo.CMSMemberBO;
import com.inet.xportal.sphere.cache.SitePublishManager;
import com.inet.xportal.sphere.model.CMSFirm;
import com.inet.xportal.sphere.utils.ZipModule;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.data.ViolationDTO;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.util.SecurityUtil;
import com.inet.xportal.web.util.XParamUtils;

import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.shiro.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The BO class decrip functions will use for CMS system<code>http://127.0.0.1:8080/{CMS_Prefix}/{CMS_Context}</code>
 *
 *
 */
@Named("CMSAuthContextBO")
public class CMSAuthContextBO {

    /**
     * Loggers only report lookup outcomes at debug level, except the missing prefix in
     * loadCMSFirm, which is an error.
     */
    private final static Logger logger = LoggerFactory.getLogger(CMSAuthContextBO.class);

    @Inject
    private CMSFirmBO cmsFirmBO;

    public CMSMemberBO getCMSMemberBO() {
        return cmsFirmBO.getCMSMemberBO();
    }

    public CMSFirmBO getCMSFirmBO() {
        return cmsFirmBO;
    }

    /**
     * To illustrate , each entries will have it self language, if language is not given, the language of the
     * action is used, or "vi" when there is no action
     *
     * @param action Instance plugin of action
     * @param codes CMS Codes, load from HTTP Request, path Variables
     * @return The language code
     */
    public String getLanguage(AbstractBaseAction action, Map<String, Object> codes) {
        // A "language" entry in codes wins; without it the action's language is used, and "vi"
        // only when there is no action.
        return XParamUtils.getString("language", codes, action != null ? action.getMultilangual() : "vi");
    }

    /**
     * Get Prefix Static Serialize id path of cms_firm <code>http://127.0.0.1:8080/{CMS_Prefix}/{CMS_Context}</code>
     *
     * @param action Instance plugin of action
     * @return String the prefix id will use for searching
     */
    public String getCMSPrefix(AbstractBaseAction action) {
        // Needs a non-null action. ownerProfile and memberOf call this for logging when the firm
        // is null, so they need an action too.
        return action.getFirmPrefix();
    }

    /**
     * Get Prefix Static Serialize id path of cms_firm <code>http://127.0.0.1:8080/{CMS_Prefix}/{CMS_Context}</code>
     *
     * @param firm  Firm
     * @return String the prefix id will use for searching
     */
    public String getCMSPrefix(CMSFirm firm) {
        return firm.getPrefix();
    }

    /**
     * Check action was made by owner of firm
     * <ul>
     *     <li>If <code>firm is null</code>, this call is not owner</li>
     *     <li>If <code>request is not authenticated</code>, this call is not owner</li>
     *     <li>If <code>firm is in person</code>, principal must equal firm's owner</li>
     *     <li>If <code>firm's owner is the site template organization</code>, the action must match one of the
     *         $cms_writer, $sub_admin, $cms_review or $firm_admin roles</li>
     *     <li>Otherwise, the firm is found via firmMngmProxy and principal must equal firm's contact</li>
     * </ul>
     *
     * @param firm                  Checking firm
     * @param action                The active instance of action
     * @param codes                 The controller map contract
     * @return boolean true if the current user is owner of the firm
     * @throws com.inet.xportal.web.exception.WebOSBOException business logic issue
     */
    public boolean ownerProfile(CMSFirm firm, AbstractBaseAction action, Map<String, Object> codes) throws WebOSBOException {
        // The firm and authentication checks come first, so an anonymous request never reaches the
        // principal comparisons or the remote lookups.
        if(firm == null) {
            logger.debug("CMS Firm is not registered with {} prefix.", getCMSPrefix(action));
            return false;
        } else if (!SecurityUtil.isAuthenticated()) {
            logger.debug("Request is not authenticated request!");
            return false;
        }

        // A firm that is not firm-type belongs to one user, so ownership is a direct comparison of
        // the principal with the owner field.
        if(!firm.isFirmType()) {
            logger.debug("Check user login with CMSFirm owner : {}", firm.getOwner());
            return SecurityUtil.getPrincipal().equals(firm.getOwner());
        } else if(firm.getOwner().equals("site_template_org_id")) {
            logger.debug("Check CMSFirm owner is DEFAULT_ORG_ID");
            return action.matchedRoles("$cms_writer") || action.matchedRoles("$sub_admin") || action.matchedRoles("$cms_review") ||
                    action.matchedRoles("$sub_admin") || action.matchedRoles("$firm_admin");
        } else {
            // Any failure of the remote organization lookup, including runtime errors, counts as
            // not owner instead of propagating.
            try {
                FirmInformation firmInformation = FirmServiceUtil.proxyMngm().organization(null, firm.getOwner());

                logger.debug("found firm information {} with owner {}", firmInformation, firm.getOwner());

                // An organization with no organ id is treated as not linked, so nobody owns the
                // firm.
                if(firmInformation == null || !StringUtils.hasLength(firmInformation.getOrganId())) {
                    logger.debug("There is no firm linked with organId {}.", firm.getOwner());
                    return false;
                }
                logger.debug("Check user login with firm contact : {}", firmInformation.getUsername());
                // Ownership of an organization firm means the principal is its contact username,
                // not merely a member.
                return SecurityUtil.getPrincipal().equals(firmInformation.getUsername());
            } catch (Throwable r) {
                logger.debug("Proxy load fail.", r);
                return false;
            }
        }
    }

    /**
     * Check action was made by member of firm
     * <ul>
     *     <li>If <code>firm is null</code>, this call is not member</li>
     *     <li>If <code>request is not authenticated</code>, this call is not member</li>
     *     <li>If <code>firm is in person</code>, principal must equal firm's owner, be a member of the firm prefix
     *         in the CMS member store, or be a prefix member via firmMngmProxy</li>
     *     <li>If <code>firm's owner is the site template organization</code>, the action must match one of the
     *         $cms_writer, $sub_admin, $cms_review or $firm_admin roles</li>
     *     <li>Otherwise, principal must be a firm member via firmMngmProxy</li>
     * </ul>
     *
     * @param firm                  Checking firm
     * @param action                The active instance of action
     * @param codes                 The controller map contract
     * @throws com.inet.xportal.web.exception.WebOSBOException business logic issue
     * @return boolean true if the current user is member of the firm
     */
    public boolean memberOf(CMSFirm firm, AbstractBaseAction action, Map<String, Object> codes) throws WebOSBOException {

        if(firm == null) {
            logger.debug("CMS Firm is not registered with {} prefix.", getCMSPrefix(action));
            return false;
        } else if (!SecurityUtil.isAuthenticated()) {
            logger.debug("Request is not authenticated request!");
            return false;
        }

        // For a personal firm the checks run in order: owner, local CMS member store, remote
        // prefix membership. A later check runs only when the earlier ones fail.
        if(!firm.isFirmType()) {
            logger.debug("Check user login with CMSFirm owner : {}", firm.getOwner());
            if(SecurityUtil.getPrincipal().equals(firm.getOwner())) {
                return true;
            } else {
                // A failure in either store lookup denies membership, even if the other store
                // would have said yes.
                try {

                    boolean firmMember = cmsFirmBO.getCMSMemberBO().existedMember(firm.getPrefix(), SecurityUtil.getPrincipal());
                    if(firmMember) return true;

                    return FirmServiceUtil.proxyMngm().prefixMember(null, firm.getPrefix(), SecurityUtil.getPrincipal());

                } catch (Throwable r) {
                    logger.debug("Proxy load fail.", r);
                    return false;
                }
            }
        } else if(firm.getOwner().equals("site_template_org_id")) {
            // Same role rule as ownerProfile, so for the template organization owner and member
            // are the same test.
            logger.debug("Check CMSFirm owner is DEFAULT_ORG_ID");
            return action.matchedRoles("$cms_writer") || action.matchedRoles("$sub_admin") || action.matchedRoles("$cms_review") ||
                    action.matchedRoles("$sub_admin") || action.matchedRoles("$firm_admin");
        } else {

            try {
                logger.debug("Firm ID {} check with {} user.", firm.getOwner(), SecurityUtil.getPrincipal());
                // Organization firms are checked remotely by owner id, not by prefix.
                return FirmServiceUtil.proxyMngm().firmMember(null, firm.getOwner(), SecurityUtil.getPrincipal());
            } catch (Throwable r) {
                logger.debug("Proxy load fail.", r);
                return false;
            }
        }
    }

    /**
     * Load Firm instance by prefix: a local context prefix falls back to the site template, a published site is
     * built from its package, any other prefix must be registered, otherwise exception thrown
     *
     * @param prefix String path Firm prefix
     * @param action Instance plugin of action
     * @param codes CMS Codes, load from HTTP Request, path Variables
     * @return CMSFirm return CMS firm instance system lauch by prefix
     * @throws com.inet.xportal.web.exception.WebOSBOException If no firm is registered with the prefix, a CMS_PREFIX violation is added
     */
    public CMSFirm loadCMSFirm(String prefix, AbstractBaseAction action, Map<String, Object> codes) throws WebOSBOException {
        CMSFirm firm = null;


        // A local context prefix never fails. An unregistered one falls back to the site template
        // package.
        if(WebContext.INSTANCE.cache().localContext(prefix)) {
            firm = cmsFirmBO.loadByPrefix(prefix);
            if (firm == null) {
                firm = ZipModule.sitePublishBuilder("site_template_prefix");
            }
            logger.debug("CMSFirm localContext found {}", firm);
        } else if(SitePublishManager.INSTANCE.sites().contains(prefix)) {

            // Published sites are built from their package without consulting the registered firm
            // store.
            firm = ZipModule.sitePublishBuilder(prefix);

            logger.debug("CMSFirm sitePublish found {}", firm);
        } else {
            firm = cmsFirmBO.loadByPrefix(prefix);

            logger.debug("CMSFirm prefix found {}", firm);

            if(firm == null) {
                logger.error("There is no {} prefix.", prefix);
                // The violation is recorded on the action before throwing, so the caller can
                // report CMS_PREFIX_NOT_FOUND. Only this branch throws.
                action.getViolation().add(new ViolationDTO("CMS_PREFIX", "CMS_PREFIX", 1, "CMS_PREFIX_NOT_FOUND"));
                throw new WebOSBOException("Bad request!");
            }
        }

        return firm;
    }
}
