/*
 * Base class for the CMS firm data services: it turns a request into a CMSFirm and hands that firm
 * to a subclass. The final service(site, subfirm, ...) method runs a fixed sequence: it resolves
 * the owner organ id, then the CMS prefix through getCMSPrefix, then the firm through loadCMSFirm,
 * and finally calls the abstract service(firm, ...). Subclasses can override getCMSPrefix and
 * loadCMSFirm to change how the prefix is chosen or how the firm is produced. The injected firmBO
 * is shared with every subclass. lotusSubfirm separately decides which subfirm profile a prefix
 * maps to.
 */
package com.inet.xportal.sphere.subfirmservice;

import com.inet.xportal.module.web.plugin.dataservice.PluginSubfirmAbstraction;
import com.inet.xportal.module.web.util.FirmServiceUtil;
import com.inet.xportal.nosql.web.model.SiteDataModel;
import com.inet.xportal.nosql.web.model.SubFirmProfile;
import com.inet.xportal.sphere.bo.CMSFirmBO;
import com.inet.xportal.sphere.cache.SitePublishManager;
import com.inet.xportal.sphere.model.CMSFirm;
import com.inet.xportal.sphere.utils.CMSDeployUtil;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.data.ViolationDTO;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.XParamUtils;

import java.util.Map;

import javax.inject.Inject;

import org.apache.shiro.util.StringUtils;

/**
 * Basic abstraction for a CMS data service.
 *
 */
public abstract class CMSFirmAbstraction extends PluginSubfirmAbstraction {

    /** CMS FirmBO. */
    @Inject
    protected CMSFirmBO firmBO;

    /**
     * Checking for firm prefix.
     */
    protected final boolean firmPrefix(AbstractBaseAction action, String prefix) {
        // True when the requested prefix is the calling action's own firm prefix. The create
        // service stores this result as the new firm's type.
        return action.getFirmPrefix().equals(prefix);
    }

    protected final String getTheme(CMSFirm firm) {
        // The theme comes from the firm's entry for the current application, as resolved by
        // CMSDeployUtil.
        return CMSDeployUtil.getTheme(firm, getApplication());
    }

    /**
     * Get Current servlet context name as application name.
     *
     * @return String
     */
    protected final String getApplication() {
        // Every helper in this hierarchy that needs the running application name reads it here.
        return CMSDeployUtil.application();
    }

    /**
     * Get the firm prefix
     */
    protected String getCMSPrefix(AbstractBaseAction action, Map<String, Object> params) throws WebOSBOException {
        // Subclasses override this to ignore the request parameter, as the deploy abstraction
        // does.
        String prefix = XParamUtils.getString("prefix", params);
        // A missing or empty "prefix" falls back to the action's own firm prefix. For example,
        // {"prefix":"shop"} yields "shop", while {} yields the caller's prefix.
        if (!StringUtils.hasLength(prefix)) {
            return action.getFirmPrefix();
        } else {
            return prefix;
        }
    }

    /*
     * (non-Javadoc)
     * @see com.inet.xportal.module.web.plugin.dataservice.PluginSubfirmAbstraction# lotusSubfirm (com.inet.xportal.nosql.web.model.SiteDataModel, java.lang.String, java.lang.String,
     * com.inet.xportal.web.action.AbstractBaseAction, java.util.Map)
     */
    @Override
    protected SubFirmProfile lotusSubfirm(SiteDataModel site, String owner, String prefix, AbstractBaseAction action, Map<String, Object> params)
            throws WebOSBOException {
        // Step one of three: a stored firm with this prefix lets the profile be loaded from that
        // firm's owner.
        CMSFirm firm = firmBO.loadByPrefix(prefix);
        if (firm != null) {
            // The empty first argument and the firm's owner are passed as they stand. If no
            // profile comes back, the method falls through to the next steps.
            SubFirmProfile profile = loadSubFirmProfile("", firm.getOwner(), owner);
            if (profile != null) {
                return profile;
            }
        }

        logger.debug("lotusSubfirm {} search...", CMSDeployUtil.marketplace());
        // Step two applies only in marketplace mode and only when the prefix belongs to a
        // published site. In that case the subfirm is copied from the current site instead of
        // being looked up.
        if (CMSDeployUtil.marketplace() && SitePublishManager.INSTANCE.sites().contains(prefix)) {
            logger.debug("lotusSubfirm copy subfirm from this site.");
            return FirmServiceUtil.copy2Subfirm(site);
        }

        // Step three: when neither step found a profile, the default lookup of the parent class
        // decides.
        return super.lotusSubfirm(site, owner, prefix, action, params);
    }

    /**
     * Load CMSFirm by CMS prefix.
     *
     * @param prefix
     *        CMS prefix
     * @throws WebOSBOException
     *         exception occur.
     * @return CMSFirm
     */
    protected CMSFirm loadCMSFirm(String owner, String prefix, AbstractBaseAction action, Map<String, Object> params) throws WebOSBOException {
        // The lookup uses both owner and prefix, so a prefix that belongs to another owner counts
        // as not found here.
        CMSFirm firm = firmBO.loadPrefixOwner(owner, prefix);
        if (firm == null) {
            logger.error("CMSFirm is not found with {} CMS prefix.", prefix);
            // The violation is recorded on the action before the throw, so the response carries
            // the FIRM_PREFIX_NOT_FOUND code as well as the error.
            action.getViolation().add(new ViolationDTO("FIRM_PREFIX", "FIRM_PREFIX", 1, "FIRM_PREFIX_NOT_FOUND"));
            throw new WebOSBOException("Bad request!");
        }

        return firm;
    }

    /**
     * @see com.inet.xportal.module.web.plugin.dataservice.PluginSubfirmAbstraction#service(com.inet.xportal.nosql.web.model.SiteDataModel,
     *      com.inet.xportal.nosql.web.model.SubFirmProfile, AbstractBaseAction, Map)
     */
    protected final WebDataService service(SiteDataModel site, SubFirmProfile subfirm, AbstractBaseAction action, Map<String, Object> params)
            throws WebOSBOException {
        // The owner id is derived from the site and the subfirm; each later step uses it.
        String owner = FirmServiceUtil.getOrganId(site, subfirm);
        String cmsPrefix = this.getCMSPrefix(action, params);
        logger.debug("CMSFirm prefix : {}", cmsPrefix);
        // When loadCMSFirm throws, the subclass service is never reached.
        return service(loadCMSFirm(owner, cmsPrefix, action, params), owner, action, params);
    }

    /**
     * To do service without fullfilling all the parameters...
     *
     * @param firm
     *        CMSFirm
     * @param owner
     *        owner
     * @param action
     *        the action
     * @param params
     *        the new params
     * @return webDataService
     * @throws WebOSBOException
     *         exception occur.
     */
    protected abstract WebDataService service(CMSFirm firm, String owner, AbstractBaseAction action, Map<String, Object> params) throws WebOSBOException;
}
