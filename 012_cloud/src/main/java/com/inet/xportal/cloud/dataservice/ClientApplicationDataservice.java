/*
 * Returns the OAuth client keys of the logged-in user, but only after the user re-enters their
 * password. The password is checked against the configured user profile handler for the current
 * principal.
 */
package com.inet.xportal.cloud.dataservice;

import com.inet.xportal.module.web.api.MngmFactoryManager;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.deployer.ConfigureLoader;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.SecurityUtil;
import com.inet.xportal.web.util.XParamUtils;

import java.util.Map;

import javax.inject.Named;

import org.apache.shiro.util.StringUtils;

@Named("cloudoauthapplication")
@XPortalDataService(roles = "$community", description = "Cloud OAuth service")
@XPortalPageRequest(
        uri = "cloud/oauth/application",
        inherit = true,
        result = "json-xstream")
public class ClientApplicationDataservice extends DataServiceMarker {





    @Override
    protected WebDataService service(final AbstractBaseAction act, final Map<String, Object> params) throws WebOSBOException {
        // check password
        final String password = XParamUtils.getString("password",params);
        final String username = SecurityUtil.getPrincipal();

        // check valid username
        if (StringUtils.hasLength(password) &&
                ConfigureLoader.INSTANCE.ini().getHdlUserProfile().matchedByUsername(username, password)) {

            // query key client
            final SearchDTO result = MngmFactoryManager.INSTANCE.service()
                    .userKeyQuery(null,username);

            return new ObjectWebDataservice(result);
        }

        return new ObjectWebDataservice(new SearchDTO());
    }

}
