/*
 * Lists notification templates for one provider and one language. The provider is chosen as in the
 * create service: "provider" defaults to EmailMessageProvider, and "brand" is read only when a
 * provider is named. SMS templates are searched under a fixed "iNetSMS" prefix, and all other
 * providers under the resolved firm's prefix. The result is a SearchDTO, or an empty
 * NotifyTemplate when no provider matches.
 */
package com.inet.xportal.notify.dataservice;

import com.inet.xportal.nosql.web.data.FirmProfileDTO;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.notify.bo.NotifyProviderBO;
import com.inet.xportal.notify.bo.NotifyTemplateBO;
import com.inet.xportal.notify.model.NotifyProvider;
import com.inet.xportal.notify.model.NotifyTemplate;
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

@Named("notifytemplatelist")
@XPortalDataService(roles = "$firm_user", description = "Notify Template service")
@XPortalPageRequest(uri = "notify/template/list", inherit = true, result = "json-xstream")
public class NofityTemplateDataservice extends NofityTemplateAbstraction {
    @Inject
    private NotifyTemplateBO templateBO;

    @Inject
    private NotifyProviderBO providerBO;

    /**
     * <p>
     * Constructor for NofityTemplateDataservice.
     * </p>
     */
    public NofityTemplateDataservice() {
        super();
    }

    /** {@inheritDoc} */
    @Override
    protected WebDataService service(FirmProfileDTO firm, AbstractBaseAction action, Map<String, Object> parameters)
            throws WebOSBOException {
        String providerName = XParamUtils.getString("provider", parameters);
        String vendor = "";
        // Without a provider parameter the lookup becomes ("EmailMessageProvider", "").
        if (!StringUtils.hasLength(providerName)) {
            providerName = "EmailMessageProvider";
        } else {
            vendor = XParamUtils.getString("brand", parameters);
        }
        NotifyProvider provider = providerBO.loadByName(providerName, vendor);
        String prefix = "";
        if (provider != null) {
            // VHTSMSProvider templates are queried under the fixed "iNetSMS" prefix rather than
            // the caller's firm, so every firm sees the same SMS list.
            if ("VHTSMSProvider".equals(providerName)) {
                prefix = "iNetSMS";
            } else {
                prefix = firm.getPrefix();
            }
            SearchDTO search = templateBO.query(provider.getUuid(),
                    XParamUtils.getString("language", parameters, action.getMultilangual()), prefix);
            // A null query result is replaced with an empty SearchDTO, so the response always
            // holds a search object.
            if (search == null) {
                search = new SearchDTO();
            }
            return new ObjectWebDataservice(search);
        } else {
            // When the provider is unknown, the response holds a blank template instead of a
            // search result.
            return new ObjectWebDataservice(new NotifyTemplate());
        }
    }
}
