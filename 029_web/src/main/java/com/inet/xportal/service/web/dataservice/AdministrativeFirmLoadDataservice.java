/*
 * Loads one administrative firm by the "uuid" request parameter and returns it as JSON. No role is
 * required.
 */
package com.inet.xportal.service.web.dataservice;

import com.inet.base.util.StringUtils;
import com.inet.xportal.service.web.bo.AdministrativeFirmBO;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.XParamUtils;

import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

@Named("admtfirmload")
@XPortalDataService(description = "Administrative Firm service")
@XPortalPageRequest(uri = "administrative/firm/load", dispatch = true, result = "json-xstream")
public class AdministrativeFirmLoadDataservice extends DataServiceMarker
{
    @Inject
    private AdministrativeFirmBO admtFirmBO;
    
    @Override
    protected WebDataService service(AbstractBaseAction action, Map<String, Object> vals) throws WebOSBOException
    {
        String uuid = XParamUtils.getString("uuid", vals);
        // Without a uuid, the method returns null rather than a wrapped marker, unlike the form
        // detail service that answers "MISSING-FIELDS". The framework then receives no
        // WebDataService at all.
        if (StringUtils.hasLength(uuid))
        {
            return new ObjectWebDataservice(admtFirmBO.load(uuid));
        }
        return null;
    }
}
