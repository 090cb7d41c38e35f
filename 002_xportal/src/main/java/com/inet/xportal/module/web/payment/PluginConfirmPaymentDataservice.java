/*
 * Records the items of a confirmed payment against a firm. commited is the hook overridden from
 * ConfirmPaymentAbstraction. It walks the 'items' JSON array in the transaction detail, and each
 * usable item becomes either a stored organization asset through assetBO or a service applied
 * through serviceBO. The single return gives an empty-string result, so the caller gets no report
 * of which items were processed.
 */
package com.inet.xportal.module.web.payment;

import com.inet.xportal.module.datacenter.bo.FirmServiceBO;
import com.inet.xportal.module.web.bo.PluginAssetBO;
import com.inet.xportal.module.web.model.FirmInformation;
import com.inet.xportal.module.web.model.PaymentTransaction;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.JSONUtils;

import java.util.Iterator;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import net.sf.json.JSONObject;

@Named("firmpayconfirmplugin")
@XPortalDataService(description = "Plugin Confirm Payment service")
public class PluginConfirmPaymentDataservice extends ConfirmPaymentAbstraction {

    @Inject
    private FirmServiceBO serviceBO;
    @Inject
    private PluginAssetBO assetBO;

    @Override
    protected WebDataService commited(FirmInformation information, PaymentTransaction transaction, AbstractBaseAction action, Map<String, Object> params) throws WebOSBOException {
        // Without an 'items' key nothing is recorded, and the empty result is still returned.
        if (JSONUtils.hasKey(transaction.getDetail(), "items")) {
            Iterator<JSONObject> iterator = transaction.getDetail().getJSONArray("items").iterator();
            while (iterator.hasNext()) {
                JSONObject json = iterator.next();
                // Null array entries are skipped rather than failing the whole confirmation.
                if (json == null) {
                    continue;
                }
                // Items lacking either serviceID or serviceType are ignored silently.
                if (JSONUtils.hasKey(json, "serviceID") && JSONUtils.hasKey(json, "serviceType")) {
                    String serviceType = json.getString("serviceType");
                    String serviceID = json.getString("serviceID");
                    // An item carrying name, ref and unit is stored as an asset of the firm's
                    // organization. The continue keeps it from also going to themeApplied, so
                    // {serviceID, serviceType, serviceName, serviceRef, serviceUnit} reaches
                    // assetBO.add only.
                    if (JSONUtils.hasKey(json, "serviceName") && JSONUtils.hasKey(json, "serviceRef") && JSONUtils.hasKey(json, "serviceUnit")) {
                        assetBO.add(information.getOrganId(), json.getString("serviceName"), serviceType, json.getString("serviceRef"), serviceID, json.getString("serviceUnit"));
                        continue;
                    }
                    // Items with only ID and type are applied to the firm through themeApplied,
                    // with false as its last flag.
                    serviceBO.themeApplied(information, serviceType, serviceID, false);
                }
            }
        }
        return new ObjectWebDataservice("");
    }

}
