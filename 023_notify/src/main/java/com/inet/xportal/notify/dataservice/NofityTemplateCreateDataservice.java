/*
 * Creates a notification template from the request and returns the stored model with its new id.
 * The model bound to the action is filled in with a language, the firm prefix and, when a provider
 * matches, its provider id, price and code. The provider comes from the "provider" parameter and
 * defaults to EmailMessageProvider. The "brand" parameter is read only when a provider is named
 * explicitly. Price and code are set one way for VHTSMSProvider and another way for every other
 * provider.
 */
package com.inet.xportal.notify.dataservice;

import com.inet.xportal.nosql.web.data.FirmProfileDTO;
import com.inet.xportal.notify.bo.NotifyProviderBO;
import com.inet.xportal.notify.bo.NotifyTemplateBO;
import com.inet.xportal.notify.model.NotifyProvider;
import com.inet.xportal.notify.model.NotifyTemplate;
import com.inet.xportal.notify.utils.EmailProvider;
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

@Named("notifytemplatecreate")
@XPortalDataService(roles = "$firm_user", description = "Notify Template service")
@XPortalPageRequest(uri = "notify/template/created", inherit = true, transaction = true, xssLevel = -1, result = "json-xstream")
public class NofityTemplateCreateDataservice extends NofityTemplateAbstraction {
    @Inject
    private NotifyProviderBO providerBO;

    @Inject
    private NotifyTemplateBO templateBO;

    /**
     * <p>Constructor for NofityTemplateCreateDataservice.</p>
     */
    public NofityTemplateCreateDataservice() {
        super();
    }

    /** {@inheritDoc} */
    @Override
    protected WebDataService service(FirmProfileDTO firm, AbstractBaseAction action, Map<String, Object> parameters)
            throws WebOSBOException {
        // The model holds the template fields submitted with the request.
        NotifyTemplate model = action.getModel(NotifyTemplate.class);
        String providerName = XParamUtils.getString("provider", parameters);
        // The vendor stays an empty string when no provider is given, so the default lookup is
        // ("EmailMessageProvider", "").
        String vendor = "";
        if (!StringUtils.hasLength(providerName)) {
            providerName = "EmailMessageProvider";
        } else {
            vendor = XParamUtils.getString("brand", parameters);
        }
        // A language sent with the request is kept, and only a missing one falls back to the
        // action's multilingual setting.
        if (!StringUtils.hasLength(model.getLanguage())) {
            model.setLanguage(action.getMultilangual());
        }
        model.setFirmPrefix(firm.getPrefix());
        NotifyProvider provider = providerBO.loadByName(providerName, vendor);
        // When no provider matches, the template is still saved, but without a provider id, price
        // or code set here.
        if (provider != null) {
            model.setProviderID(provider.getUuid());
            if ("VHTSMSProvider".equals(providerName)) {
                // SMS templates take the price from the "price" parameter and use the provider's
                // own price when it is absent.
                model.setPrice(XParamUtils.getFloat("price", parameters, provider.getPrice()));
                // SMS templates keep whatever code came with the request.
                model.setCode(model.getCode());
            } else {
                // For other providers the price is zero, and the code is built from the firm
                // prefix, the site prefix and "category-LANGUAGE". For example, category "welcome"
                // with language "vi" gives "welcome-VI".
                model.setPrice(0.0F);
                model.setCode(EmailProvider.templateCode(firm.getPrefix(), action.getSitePrefix(),
                        model.getCategory() + "-" + model.getLanguage().toUpperCase()));
            }
        }
        // add returns the id of the stored record, which is written back so the response carries
        // it.
        model.setUuid(templateBO.add(model));
        return new ObjectWebDataservice(model);
    }
}
