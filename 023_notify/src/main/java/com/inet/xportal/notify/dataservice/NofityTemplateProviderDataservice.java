/*
 * Returns the fixed list of notification provider names the template services work with. It
 * extends DataServiceMarker directly rather than NofityTemplateAbstraction, so it has none of that
 * class's admin-role check or firm lookup.
 */
package com.inet.xportal.notify.dataservice;

import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.interfaces.ListWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;

import java.util.Map;

import javax.inject.Named;

import org.apache.shiro.util.CollectionUtils;

@Named("notifytemplateprovider")
@XPortalDataService(roles = "$firm_user", description = "Notify Template service")
@XPortalPageRequest(uri = "notify/template/provider", inherit = true, result = "json-xstream")
public class NofityTemplateProviderDataservice extends DataServiceMarker {

    /**
     * <p>Constructor for NofityTemplateProviderDataservice.</p>
     */
    public NofityTemplateProviderDataservice() {
        super();
    }

    /** {@inheritDoc} */
    @Override
    protected WebDataService service(AbstractBaseAction action, Map<String, Object> parameters) throws WebOSBOException {
        // "EmailMessageProvider" is the default in the other template services, and
        // "VHTSMSProvider" is the name they treat specially. "UNIFIED-PUSH-PROVIDER" follows their
        // general branch.
        return new ListWebDataservice(CollectionUtils.asList("EmailMessageProvider", "VHTSMSProvider", "UNIFIED-PUSH-PROVIDER"));
    }
}
