/*
 * Creates a sub-firm profile under the current site. A prefix already in use is rejected with a
 * PREFIX_DUPLICATED violation before anything is stored. With a subadmin parameter, the sub-firm's
 * contact is built from the roles gathered for it. Empty profile id, reference code and prefix are
 * each filled with a fresh unique token, the parent id is cleared, and the profile is stored, the
 * store's returned id becoming its uuid. Last, the account and organisation domains derived from
 * the site and the prefix are verified.
 */
package com.inet.xportal.nosql.web.dataservice;

import com.inet.xportal.nosql.web.bo.SiteBO;
import com.inet.xportal.nosql.web.model.SiteDataModel;
import com.inet.xportal.nosql.web.model.SubFirmProfile;
import com.inet.xportal.nosql.web.util.SiteProfileUtil;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.data.ViolationDTO;
import com.inet.xportal.web.deployer.ConfigureLoader;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.StringUUID;
import com.inet.xportal.web.util.XParamUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.shiro.util.StringUtils;

@Named("firmtasksubfirmcreate")
@XPortalDataService(roles = {"$firm_admin"}, description = "SubFirm service")
@XPortalPageRequest(uri = "firmtask/subfirm/create", transaction = true, result = "json-xstream")
public class SubFirmProfileCreateDataservice extends SubFirmProfileAbstraction {

    @Inject
    private SiteBO siteBO;

    @Override
    protected WebDataService service(SubFirmProfile subfirm, AbstractBaseAction act, Map<String, Object> parameters) throws WebOSBOException {
        // Checks the prefix as submitted, before an empty prefix is replaced by a generated token.
        if (subfirmBO.prefixVerify(subfirm.getPrefix())) {
            logger.error("Prefix {} is existed.", subfirm.getPrefix());
            act.getViolation().add(new ViolationDTO("PREFIX", "PREFIX", 1, "PREFIX_DUPLICATED"));
            throw new WebOSBOException("Bad request!");
        }
        String subAdRole = XParamUtils.getString("subadmin", parameters);
        if (StringUtils.hasLength(subAdRole)) {
            ArrayList roles = new ArrayList<>();
            // userRoles fills roles and returns a second list; both, with the cached web context
            // and the subadmin value, go to contactBuilder.
            List eliminated = userRoles(subfirm, roles, act, parameters);
            contactBuilder(subfirm, WebContext.INSTANCE.cache().getWebContext(), eliminated, roles, subAdRole);
        }
        if (!StringUtils.hasLength(subfirm.getProfileID())) {
            subfirm.setProfileID(StringUUID.uniqueToken());
        }
        if (!StringUtils.hasLength(subfirm.getFirmRefCode())) {
            subfirm.setFirmRefCode(StringUUID.uniqueToken());
        }
        if (!StringUtils.hasLength(subfirm.getPrefix())) {
            subfirm.setPrefix(StringUUID.uniqueToken());
        }
        // Sub-firms are stored with an empty parent id; the update service clears it the same way.
        subfirm.setParentID("");

        String id = subfirmBO.add(subfirm);
        // The uuid is set from the store's answer so the response carries the id the client needs
        // for later update or delete calls.
        subfirm.setUuid(id);
        SiteDataModel site = siteBO.load(act.getSiteID());
        // Any failure in domain verification is caught and only logged as a warning, so the
        // request does not fail and the sub-firm stored above stays stored.
        try {
            ConfigureLoader.INSTANCE.ini().getHdlUserProfile().firmDomainVerify(SiteProfileUtil.getAccountDomain(site, subfirm.getPrefix()), SiteProfileUtil.getOrgDomain(site, subfirm.getPrefix()));
        } catch (Throwable tw) {
            logger.warn("Organization {} is not created.", subfirm.getPrefix(), tw);
        }
        return new ObjectWebDataservice(subfirm);
    }

}
