/*
 * Answers the fee-paid request by querying fee service records for the current firm prefix and
 * returning the resulting SearchDTO as JSON. When the query finds nothing and returns null, a new
 * SearchDTO is sent instead, so the client always receives an object.
 */
package com.inet.xportal.nosql.web.cmmservice;

import com.inet.xportal.nosql.web.bo.FirmFeeServiceBO;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;

import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

/**
 * Processing check the paid of services
 */
@Named("firmservicefeepaid")
@XPortalDataService(description = "Fee Service service")
@XPortalPageRequest(uri = "firmservice/feepaid",
    inherit = true,
    result = "json-xstream")
public class FirmPaidServiceDataservice extends DataServiceMarker
{
    @Inject
    private FirmFeeServiceBO serviceBO;

    @SuppressWarnings({ "unchecked", "rawtypes" })
    protected WebDataService service(AbstractBaseAction webAction, Map<String, Object> args) throws WebOSBOException
    {
        SearchDTO dto =  serviceBO.query(webAction.getFirmPrefix());
        
        // Replacing null here means ObjectWebDataservice never wraps a null result.
        if (dto == null){
            dto = new SearchDTO();
        }
        
        return new ObjectWebDataservice(dto);
    }

}
