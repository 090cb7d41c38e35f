/*
 * Serves calbuilder/element/alert for the $community role. It returns the upcoming alert elements
 * for the current firm's organization through the inherited nextAlert, with no request parameters.
 */
package com.inet.xportal.calbuilder.cmmservice;

import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.nosql.web.model.SiteDataModel;
import com.inet.xportal.nosql.web.model.SubFirmProfile;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;

import java.util.Map;

import javax.inject.Named;

/**
 * Element alert
 * 
 */
@Named("calbuilderelementalert")
@XPortalDataService(roles = "$community", description = "CalBuilder service")
@XPortalPageRequest(uri = "calbuilder/element/alert", inherit = true, result = "json-xstream")
public class CalElementAlertDataservice extends CalElementAbstraction {
    @Override
    protected WebDataService biz(SiteDataModel dataModel, SubFirmProfile firmProfile, AbstractBaseAction action,
            Map<String, Object> jsonParamsMap) throws WebOSBOException {
        // nextAlert returns an empty SearchDTO when there is no firm profile; otherwise it asks
        // the calendar service using the profile's organization ID. A null from the service
        // becomes an empty result.
        SearchDTO searchDTO = this.nextAlert(firmProfile);
        if (searchDTO == null) {
            searchDTO = new SearchDTO();
        }
        return new ObjectWebDataservice(searchDTO);
    }
}
