/*
 * Returns the names of the configured OAuth clients to the front end as a JSON list. The names are
 * the keys of the client map from the ini service context, so only the keys leave the server and
 * the client values stay out of the response.
 */
package com.inet.xportal.web.dataservice;

import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.deployer.ConfigureLoader;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.interfaces.ListWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;

import java.util.ArrayList;
import java.util.Map;

import javax.inject.Named;

import org.apache.shiro.util.CollectionUtils;

/**
 * The client list of oauth. Define the oauth client map list to sent the front
 * end web browser.
 */
@Named("oauthclientlist") //contract-name
@XPortalDataService(description = "Oauth Client service")
@XPortalPageRequest(uri = "oauthclient/list", inherit = true, result = "json-xstream")
public class OauthClientListDataservice extends DataServiceMarker {

    @Override
    protected WebDataService service(AbstractBaseAction action, Map<String, Object> map) throws WebOSBOException {
        // The map is used raw, so the list elements are whatever key type the configuration
        // stores.
        Map oauths = ConfigureLoader.INSTANCE.ini().getServiceContext().oauthClients();
        // Shiro's CollectionUtils.isEmpty treats null and empty maps alike, so both produce an
        // empty list rather than an error.
        if (!CollectionUtils.isEmpty(oauths)) {
            return new ListWebDataservice(new ArrayList(oauths.keySet()));
        }
        return new ListWebDataservice(new ArrayList());
    }
}
