/*
 * Reports whether a username already exists in the caller's sub-firm, looked up by the firm
 * prefix, as the string "YES" or "NO".
 */
package com.inet.xportal.nosql.web.subfirmservice;

import com.inet.xportal.nosql.web.bo.AccountBO;
import com.inet.xportal.nosql.web.model.SubFirmProfile;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.XParamUtils;

import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.shiro.util.StringUtils;

/**
 * 判断此用户是否已经存在
 */
@Named(value = "subfirmaccountverify")
@XPortalDataService(description = "SubFirm service", roles = {"$sub_admin"})
@XPortalPageRequest(uri = "subfirm/account/verify", result = "json-xstream", inherit = true)
public class SubFirmAccountVerifyDataservice extends SubFirmBaseAbstraction {
    @Inject
    private AccountBO accountBO;

    @Override
    protected WebDataService service(SubFirmProfile firm, AbstractBaseAction action, Map<String, Object> params)
            throws WebOSBOException {
        String username = XParamUtils.getString("username", params);
        boolean isExisted = false;
        // A missing or empty username skips the lookup and yields "NO", so the caller cannot tell
        // an empty name from an unused one.
        if(StringUtils.hasLength(username)){
            isExisted = this.accountBO.existedUserFirm(username, firm.getPrefix());
        }
        return new ObjectWebDataservice(isExisted ? "YES" : "NO");
    }

}
