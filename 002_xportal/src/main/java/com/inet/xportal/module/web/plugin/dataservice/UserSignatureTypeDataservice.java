/*
 * Lists the signature types the current user may choose, served as JSON on the usersignature/types
 * request. PERSONAL is listed when the user's profile holds both a verify value and a signature
 * picture id. ORGANIZATION is listed when the action matches the $firm_sign role.
 */
package com.inet.xportal.module.web.plugin.dataservice;

import com.inet.xportal.nosql.web.bo.UserProfileBO;
import com.inet.xportal.nosql.web.model.SiteDataModel;
import com.inet.xportal.nosql.web.model.SubFirmProfile;
import com.inet.xportal.nosql.web.model.UserProfileModel;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.ListWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.SecurityUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.shiro.util.StringUtils;

@Named("usersignaturetypes")
@XPortalDataService(roles = "$firm_user", description = "Signature Image service")
@XPortalPageRequest(uri="usersignature/types", result = "json-xstream", inherit = true)
public class UserSignatureTypeDataservice extends PluginSubfirmAbstraction {
    @Inject
    private UserProfileBO profileBO;

    @Override
    protected final WebDataService service(SiteDataModel sitemodel, SubFirmProfile subfirm, AbstractBaseAction action, Map<String, Object> args) throws WebOSBOException {
        List result = new ArrayList();
        UserProfileModel userProfileModel = this.profileBO.loadSignPicture(SecurityUtil.getPrincipal(), (java.io.File) null);
        // The issued value is not checked here, so a profile with a verify value and a picture id
        // but no issued value still gets PERSONAL.
        if (userProfileModel != null && StringUtils.hasLength(userProfileModel.getSignVerify()) && StringUtils.hasLength(userProfileModel.getSignPictureID())) {
            result.add("PERSONAL");
        }
        // The two checks are independent, so the list holds none, one or both entries, with
        // PERSONAL first when both apply.
        if (action.matchedRoles(new String[]{"$firm_sign"})) {
            result.add("ORGANIZATION");
        }
        return new ListWebDataservice(result);
    }
}
