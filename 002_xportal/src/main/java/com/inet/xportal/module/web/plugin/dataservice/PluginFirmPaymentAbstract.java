/*
 * Fixes the sequence for sending a firm payment request, while subclasses supply the pieces.
 * service first builds the details. It then computes the amount from those details and writes
 * amount and payeer into them. Next it sends everything through proxyMngm().paymentment with a
 * firm header and the paid-firm id, and finally calls paymentRequestCommit. Any exception from the
 * send or the hook is logged, and the caller still gets a PaymentRequest object.
 */
package com.inet.xportal.module.web.plugin.dataservice;

import com.inet.xportal.module.web.data.PaymentRequest;
import com.inet.xportal.module.web.util.FirmServiceUtil;
import com.inet.xportal.nosql.web.model.SiteDataModel;
import com.inet.xportal.nosql.web.model.SubFirmProfile;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;

import java.util.Map;

import net.sf.json.JSONObject;

public abstract class PluginFirmPaymentAbstract extends PluginSubfirmAbstraction {

    /**
     * Must return a non-null object, because service writes amount and payeer into it.
     */
    protected abstract JSONObject detailBuilder(SiteDataModel firmModel,SubFirmProfile sfProfile,AbstractBaseAction absAction,Map<String, Object> parameters);
    
    /**
     * Receives the details already built by detailBuilder, before amount and payeer are added.
     */
    protected abstract float paymentAmount(SiteDataModel firmModel,SubFirmProfile sfProfile,JSONObject details,AbstractBaseAction absAction,Map<String, Object> parameters);
    
    protected abstract JSONObject payeerBuilder(SiteDataModel firmModel,SubFirmProfile sfProfile,AbstractBaseAction absAction,Map<String, Object> parameters);
    
    protected String firmPaidID(SiteDataModel firmModel,SubFirmProfile sfProfile,JSONObject details,AbstractBaseAction absAction,Map<String, Object> parameters){
        return FirmServiceUtil.getOrganId(firmModel, sfProfile);
    }
    
    /**
     * Empty by default; it runs only after paymentment returns without throwing.
     */
    protected void  paymentRequestCommit(SiteDataModel firmModel,SubFirmProfile sfProfile,JSONObject details,PaymentRequest request,AbstractBaseAction absAction,Map<String, Object> parameters){
    }
    
    @Override
    protected final WebDataService service(SiteDataModel firmModel, SubFirmProfile sfProfile,
            AbstractBaseAction absAction, Map<String, Object> parameters) throws WebOSBOException {
        JSONObject details = detailBuilder(firmModel,sfProfile,absAction,parameters);
        float paymentAmount= paymentAmount(firmModel,sfProfile,details,absAction,parameters);
        logger.debug("paymentAmount : {}",paymentAmount);
        // These puts overwrite any amount or payeer keys that detailBuilder set.
        details.put("amount", paymentAmount);
        details.put("payeer", payeerBuilder(firmModel,sfProfile,absAction,parameters));
        logger.debug("detailBuilder : {}",details);
        PaymentRequest request = null;
        try{
            request = proxyMngm().paymentment(
                            FirmServiceUtil.headerBuilder(firmModel, sfProfile, null),firmPaidID(firmModel,sfProfile,details,absAction,parameters),
                            details);
            paymentRequestCommit(firmModel,sfProfile,details,request,absAction,parameters);
        }catch(Exception e){
            logger.debug("Proxy load fail.",e);
        }
        // A failed or empty proxy call yields a blank PaymentRequest, so the result is never null.
        if(request == null){
            request = new PaymentRequest();
        }
        return new ObjectWebDataservice(request);
    }

}
