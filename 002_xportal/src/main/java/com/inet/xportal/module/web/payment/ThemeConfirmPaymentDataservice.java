/*
 * Runs after a payment is confirmed and applies a paid theme to the firm. It walks the items array
 * in the transaction detail. For the first THEME item that carries serviceID, serviceType and
 * serviceRef, and whose price policy yields a published theme, it applies that theme under
 * serviceRef. It then hands off to the firmpaydeploytheme service. The result is an empty
 * ObjectWebDataservice either way.
 */
package com.inet.xportal.module.web.payment;

import com.inet.xportal.module.datacenter.bo.FirmServiceBO;
import com.inet.xportal.module.web.data.ServiceType;
import com.inet.xportal.module.web.model.FirmInformation;
import com.inet.xportal.module.web.model.PaymentTransaction;
import com.inet.xportal.module.web.model.PricePolicy;
import com.inet.xportal.module.web.util.FirmServiceUtil;
import com.inet.xportal.nosql.web.data.PairValueGroup;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;

import java.util.Iterator;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import net.sf.json.JSONObject;

@Named("firmpayconfirmtheme")
@XPortalDataService(description = "Theme Confirm Payment service")
public class ThemeConfirmPaymentDataservice extends ConfirmPaymentAbstraction{
    
    @Inject
    private FirmServiceBO serviceBO;

    @SuppressWarnings("unchecked")
    @Override
    protected WebDataService commited(FirmInformation firm, PaymentTransaction pt,
            AbstractBaseAction absAction, Map<String, Object> sessionParams) throws WebOSBOException {
        // A detail without an items key skips the loop entirely and falls through to the empty
        // result.
        if(pt.getDetail().has("items")){
            Iterator<JSONObject> items = pt.getDetail().getJSONArray("items").iterator();
            while(items.hasNext()){
                JSONObject item = items.next();
                if(item == null||!item.has("serviceID") || !item.has("serviceType") || !item.has("serviceRef") ){
                    continue;
                }
                // Item types are matched against the enum constant's name, so the comparison is
                // exact and case-sensitive.
                if(!ServiceType.THEME.name().equals(item.getString("serviceType"))){
                    continue;
                }
                String serviceID = item.getString("serviceID");
                PricePolicy pricePolicy = serviceBO.getPolicyBO().load(serviceID);
                if(pricePolicy == null){
                    continue;
                }
                
                // A policy whose brief yields no published theme is skipped, and the loop moves on
                // to the next item.
                JSONObject theme = FirmServiceUtil.themePublished(pricePolicy.getBrief());
                if(theme == null){
                    continue;
                }
                String serviceRef = item.getString("serviceRef");
                // The pair only carries the theme name and serviceRef into themeApplied and the
                // request parameters below.
                PairValueGroup ref = new PairValueGroup();
                ref.setName(theme.getString("themeName"));
                ref.setGroup(serviceRef);
                serviceBO.themeApplied(firm, ref.getGroup(), ref.getName());
                // The firm id and serviceRef are put into the action's request parameters before
                // firmpaydeploytheme is executed.
                absAction.getRequestParams().put("firmPaidId", firm.getOrganId());
                absAction.getRequestParams().put("serviceID", ref.getGroup());
                absAction.serviceExecute("firmpaydeploytheme",false);
                // Returning here means only the first qualifying item is applied; any later theme
                // items in the same transaction are ignored.
                return new ObjectWebDataservice("");
            }
        }
        return new ObjectWebDataservice("");
    }

}
