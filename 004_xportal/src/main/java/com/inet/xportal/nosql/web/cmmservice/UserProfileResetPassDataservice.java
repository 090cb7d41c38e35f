/*
 * Resets passwords for the calling user through MngmFactoryManager's userResetPass, inside a
 * transaction. The request gives a comma-separated "prefix" parameter, which is split into a list
 * of URI prefixes. The list is passed with the caller's principal and a null first argument, and
 * then returned as the response list.
 */
package com.inet.xportal.nosql.web.cmmservice;

import com.inet.xportal.module.web.api.MngmFactoryManager;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.interfaces.ListWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.SecurityUtil;
import com.inet.xportal.web.util.XParamUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.inject.Named;

import org.apache.shiro.util.CollectionUtils;
import org.apache.shiro.util.StringUtils;

/**
 * Reset user's firm password by myself, do nothing for other
 * 
 *
 */
@Named("userprofileresetpass")
@XPortalDataService(roles = "$community", description = "Reset Pass service")
@XPortalPageRequest(uri = "system/userprofile/resetpass", inherit = true, transaction = true, result = "json-xstream")
public class UserProfileResetPassDataservice extends DataServiceMarker {
    /**
     * @see com.inet.xportal.web.interfaces.DataServiceMarker#service(AbstractBaseAction, Map)
     */
    @Override
    protected WebDataService service(final AbstractBaseAction action, final Map<String, Object> model) throws WebOSBOException {
        String uriprex = XParamUtils.getString("prefix", model);
        // For example, "a,b" gives ["a","b"] and "a,,b" gives ["a","","b"], because String.split
        // keeps inner empty items but drops trailing ones. A missing or empty parameter gives an
        // empty list, which is still passed on.
        List<String> prefix = StringUtils.hasLength(uriprex) ? CollectionUtils.asList(uriprex.split(",")) : new ArrayList<String>();
        // The user comes from the security context, not from the request, so only the caller's own
        // account is addressed.
        MngmFactoryManager.INSTANCE.service().userResetPass(null, SecurityUtil.getPrincipal(), prefix);
        // The response echoes the requested prefixes and carries nothing returned by
        // userResetPass.
        return new ListWebDataservice(prefix);
    }
}
