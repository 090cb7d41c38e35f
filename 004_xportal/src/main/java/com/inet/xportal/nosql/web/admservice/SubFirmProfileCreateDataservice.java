/*
 * Creates a new sub-firm from the submitted profile. It rejects a prefix that prefixVerify reports
 * as taken, applies optional role exclusions, and sets up an optional sub-admin contact. Missing
 * identifiers are then filled with fresh unique tokens before the profile is stored and registered
 * with the service context. The id returned by add is written back onto the profile, so the
 * registered and returned object carries it.
 */
package com.inet.xportal.nosql.web.admservice;

import com.inet.xportal.nosql.web.dataservice.SubFirmProfileAbstraction;
import com.inet.xportal.nosql.web.model.SubFirmProfile;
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
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.inject.Named;

import org.apache.shiro.util.StringUtils;

@Named(value = "firmtasksubfirmcreate")
@XPortalDataService(description = "SubFirm service", roles = {"$firm_admin"})
@XPortalPageRequest(uri = "firmtask/subfirm/create", transaction = true, result = "json-xstream")
public class SubFirmProfileCreateDataservice extends SubFirmProfileAbstraction {

    @Override
    protected WebDataService service(SubFirmProfile subfirm, AbstractBaseAction action, Map<String, Object> params) throws WebOSBOException {
        // The duplicate check runs before the blank-prefix fallback below. A missing prefix is
        // checked as given, then replaced by a generated token.
        if (subfirmBO.prefixVerify(subfirm.getPrefix())) {
            logger.error("Prefix {} is existed.", subfirm.getPrefix());
            action.getViolation().add(new ViolationDTO("PREFIX", "PREFIX", 1, "PREFIX_DUPLICATED"));
            throw new WebOSBOException("Bad request!");
        }
        String eliminateRole = XParamUtils.getString("eliminateRole", params);
        if (StringUtils.hasLength(eliminateRole)) {
            // eliminateRole is a comma-separated list. The parts are kept exactly as split,
            // without trimming, so "a, b" gives "a" and " b".
            subfirm.setEliminateRoles(Arrays.asList(eliminateRole.split(",")));
        }
        String subadmin = XParamUtils.getString("subadmin", params);
        logger.debug("SubAdmin {} is building...", subadmin);
        // Contact setup runs only when a subadmin name is given. contactors starts empty and is
        // shared between userRoles and contactBuilder.
        if (StringUtils.hasLength(subadmin)) {
            List contactors = new ArrayList<>();
            List roles = userRoles(subfirm, contactors, action, params);
            contactBuilder(subfirm, WebContext.INSTANCE.cache().getWebContext(), roles, contactors, subadmin);
        }
        // Profile ID, reference code and prefix are each generated only when blank, so values sent
        // in the request are kept.
        if (!StringUtils.hasLength(subfirm.getProfileID())) {
            subfirm.setProfileID(StringUUID.uniqueToken());
        }
        if (!StringUtils.hasLength(subfirm.getFirmRefCode())) {
            subfirm.setFirmRefCode(StringUUID.uniqueToken());
        }
        if (!StringUtils.hasLength(subfirm.getPrefix())) {
            subfirm.setPrefix(StringUUID.uniqueToken());
        }
        // The parent ID is always set to the empty string, overriding any value in the request.
        subfirm.setParentID("");
        // add returns the new record's id, which is stored on the profile before it is registered.
        subfirm.setUuid(subfirmBO.add(subfirm));
        ConfigureLoader.INSTANCE.ini().getServiceContext().profileRegister(subfirm);
        return new ObjectWebDataservice(subfirm);
    }
}
