/*
 * Handles the admin-only request at system/sms/send: it builds an SmsService from a class named in
 * the request, passes five request values to its send method, and answers with a JSON "SUCCESS" or
 * "FAIL" string. Errors along the way, including a bad class name, become "FAIL" rather than an
 * exception to the caller.
 */
package com.inet.xportal.protocol.sms;

import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.XParamUtils;

import java.util.Map;

import javax.inject.Named;

import org.apache.shiro.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Named("systemsmssend")
@XPortalDataService(roles = "$firm_admin", description = "Admin service")
@XPortalPageRequest(uri = "system/sms/send", result = "json-xstream")
public class SmsSendDataservice extends DataServiceMarker {
    private static final Logger logger = LoggerFactory.getLogger(SmsSendDataservice.class);

    @Override
    protected final WebDataService service(AbstractBaseAction action, Map<String, Object> parameters)
            throws WebOSBOException {
        logger.debug("system sms sending .......");
        // fully qualified name of the SmsService implementation to use
        final String providerClass = XParamUtils.getString("provider", parameters, "");

        try {
            // Loading with initialize false defers static initialisation until newInstance; an
            // empty or unknown name throws ClassNotFoundException, which the catch below turns
            // into FAIL.
            Class<?> providerType = Class.forName(providerClass, false, SmsSendDataservice.class.getClassLoader());
            // asSubclass rejects a class that is not an SmsService with ClassCastException;
            // newInstance needs an accessible no-argument constructor.
            SmsService smsService = providerType.asSubclass(SmsService.class).newInstance();
            logger.warn("provider {} is found {}", providerClass, smsService);
            final String code = XParamUtils.getString("code", parameters, "");
            final String account = XParamUtils.getString("account", parameters, "");
            final String brand = XParamUtils.getString("brand", parameters, "");
            final String phones = XParamUtils.getString("phones", parameters, "");
            final String msg = XParamUtils.getString("msg", parameters, "");
            // All five values must be non-empty; each absent parameter defaults to an empty
            // string, so one missing value skips sending and leads to FAIL.
            if (StringUtils.hasLength(code) && StringUtils.hasLength(account) && StringUtils.hasLength(brand)
                    && StringUtils.hasLength(phones) && StringUtils.hasLength(msg) ) {
                smsService.send(code, account, brand, phones, msg);
                return new ObjectWebDataservice("SUCCESS");
            }else {
                logger.warn("params is missed !...");
            }
        }catch (Throwable th){
            logger.warn("send sms fail ", th);
        }
        return new ObjectWebDataservice("FAIL");
    }

}
