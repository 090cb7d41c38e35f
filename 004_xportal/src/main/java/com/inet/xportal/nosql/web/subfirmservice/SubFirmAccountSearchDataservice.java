/*
 * Searches user profiles for a sub-firm through the configured user-profile handler. It loads the
 * current site and derives the account domain and organization domain from that site and the
 * sub-firm prefix. It passes both, with the raw request parameters, to the handler's search. A
 * null answer becomes an empty BaseSearchDTO.
 */
package com.inet.xportal.nosql.web.subfirmservice;

import com.inet.xportal.common.profile.BaseSearchDTO;
import com.inet.xportal.nosql.web.bo.SiteBO;
import com.inet.xportal.nosql.web.model.SiteDataModel;
import com.inet.xportal.nosql.web.model.SubFirmProfile;
import com.inet.xportal.nosql.web.util.SiteProfileUtil;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.deployer.ConfigureLoader;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;

import java.util.ArrayList;
import java.util.Map;

import javax.inject.Named;

/**
 * Firm account search member
 * 
 */
@Named("subfirmaccountsearch")
@XPortalDataService(roles = { "$sub_admin" }, description = "SubFirm service")
@XPortalPageRequest(uri = "subfirm/account/search", inherit = true, result = "json-xstream")
public class SubFirmAccountSearchDataservice extends SubFirmBaseAbstraction {

    @Override
    protected WebDataService service(SubFirmProfile subFirmProfie, AbstractBaseAction actionInstance,
            Map<String, Object> rawData) throws WebOSBOException {
        // search the user profiles of the operator's sub-firm, by its account and organization domains
        SiteDataModel site = WebContext.INSTANCE.cache().getBean(SiteBO.class).load(actionInstance.getSiteID());
        // Both domains come from the same site record combined with the sub-firm prefix, and
        // rawData is handed over unchanged.
        BaseSearchDTO dto = ConfigureLoader.INSTANCE.ini().getHdlUserProfile().search(SiteProfileUtil.getAccountDomain(site,
                subFirmProfie.getPrefix()), SiteProfileUtil.getOrgDomain(site, subFirmProfie.getPrefix()), rawData);
        if (dto == null) {
            // An empty list, a zero count and an empty string keep the response shape the same
            // when the handler returns nothing.
            dto = new BaseSearchDTO(new ArrayList<>(), 0, "");
        }
        return new ObjectWebDataservice<BaseSearchDTO>(dto);
    }

}
