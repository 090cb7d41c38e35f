/*
 * Base for plugin data services that work on a sub-firm. The two-argument service entry loads the
 * site profile and the current principal's sub-firm profile. When a profile is found, it primes
 * the organisation cache with the profile prefix and stores the profile on the action. It then
 * hands everything to the abstract four-argument service that each subclass implements.
 */
package com.inet.xportal.module.web.plugin.dataservice;

import com.inet.xportal.module.web.data.FirmMemberDTO;
import com.inet.xportal.module.web.util.FirmServiceUtil;
import com.inet.xportal.nosql.web.model.SiteDataModel;
import com.inet.xportal.nosql.web.model.SubFirmProfile;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.deployer.ConfigureLoader;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.SecurityUtil;
import com.inet.xportal.web.util.XParamUtils;

import java.util.Map;

/**
 *
 * Plugin Subfirm format data
 *
 */
public abstract class PluginSubfirmAbstraction extends PluginAbstractDataService {

    protected abstract WebDataService service(SiteDataModel model, SubFirmProfile profile, AbstractBaseAction action, Map<String, Object> context) throws WebOSBOException;

    /**
     * True when the firm prefix taken from the action equals the collaboration value of the
     * configured service context.
     */
    protected final boolean collaboration(AbstractBaseAction action) {
        return ConfigureLoader.INSTANCE.serviceContext().collaborataion().equals(getFirmPrefix(action));
    }

    /**
     * Builds a member DTO for the named firm from the organisation id and the values of the
     * departments map. markread defaults to false when the parameter is absent.
     */
    protected final FirmMemberDTO firmMemberDTO(SiteDataModel model, SubFirmProfile profile, String firmName, AbstractBaseAction action, Map<String, Object> context) {
        FirmMemberDTO dto = new FirmMemberDTO(firmName, FirmServiceUtil.getOrganId(model, profile), departments(model, profile, firmName, action, context).values());
        dto.setMarkRead(XParamUtils.getBoolean("markread", context, false));
        return dto;
    }

    protected final WebDataService service(AbstractBaseAction action, Map<String, Object> context) throws WebOSBOException {
        SiteDataModel model = siteProfile();
        SubFirmProfile profile = loadSubfirm(model, SecurityUtil.getPrincipal(), action, context);
        // A null profile skips the cache and action setup but is still passed to the subclass's
        // service.
        if (profile != null) {
            FirmServiceUtil.organizationCache(profile.getPrefix());
            action.setFirmProfile(profile);
        }
        return service(model, profile, action, context);
    }

}
