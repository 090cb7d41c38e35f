/*
 * Serves calbuilder/element/accepted for the $community role. It returns calendar elements found
 * by the inherited acceptedQuery, which searches with mode 5 either by week or, when a "day"
 * parameter is present, by that single day.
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
 * Element accepted
 * 
 */
@Named("calbuilderelementaccepted")
@XPortalDataService(roles = "$community", description = "CalBuilder service")
@XPortalPageRequest(uri = "calbuilder/element/accepted", inherit = true, result = "json-xstream")
public class CalElementAcceptedDataservice extends CalElementAbstraction {
    @Override
    protected WebDataService biz(SiteDataModel dataModel, SubFirmProfile firmProfile, AbstractBaseAction action,
            Map<String, Object> jsonParamsMap) throws WebOSBOException {
        // Without "day", it searches by week type using the "year" and "week" parameters, each
        // defaulting to the current value. With {"day": 120}, it runs a "day" search on day 120 of
        // the given or current year. A missing firm profile gives an empty result.
        SearchDTO searchDTO = this.acceptedQuery(firmProfile, action, jsonParamsMap);
        if (searchDTO == null) {
            searchDTO = new SearchDTO();
        }
        return new ObjectWebDataservice(searchDTO);
    }
}
