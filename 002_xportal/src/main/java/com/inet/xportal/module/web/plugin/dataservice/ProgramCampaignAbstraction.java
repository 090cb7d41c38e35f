/*
 * Base for sub-firm plugin services that work on campaign program codes. Its final service
 * implementation asks ProgramCampaignBO for the organisation's program codes and passes them to
 * the abstract five-argument service that subclasses implement.
 */
package com.inet.xportal.module.web.plugin.dataservice;

import com.inet.xportal.module.datacenter.bo.ProgramCampaignBO;
import com.inet.xportal.module.web.util.FirmServiceUtil;
import com.inet.xportal.nosql.web.model.SiteDataModel;
import com.inet.xportal.nosql.web.model.SubFirmProfile;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.WebDataService;

import java.util.List;
import java.util.Map;

import javax.inject.Inject;

/**
 *
 * Plugin Campaign format data
 *
 */
public abstract class ProgramCampaignAbstraction extends PluginSubfirmAbstraction {

    @Inject
    private ProgramCampaignBO campaignBO;

    /**
     * If a subclass overrides this to return false, the program code lookup gets an empty string
     * instead of the cached domain path.
     */
    protected boolean campaignDomain() {
        return true;
    }

    @Override
    protected final WebDataService service(SiteDataModel model, SubFirmProfile profile, AbstractBaseAction action, Map<String, Object> context) throws WebOSBOException {
        return service(model, profile, campaignBO.programCode(FirmServiceUtil.getOrganId(model, profile), campaignDomain() ? WebContext.INSTANCE.cache().getDomainPath() : ""), action, context);
    }

    /**
     * Receives the program code list exactly as ProgramCampaignBO returned it, along with the
     * unchanged model, profile, action and context.
     */
    protected abstract WebDataService service(SiteDataModel model, SubFirmProfile profile, List<String> programCodes, AbstractBaseAction action, Map<String, Object> context) throws WebOSBOException;

}
