/*
 * Serves calbuilder/account/search for the $community role. It reads a "keyword" parameter and
 * runs the inherited account search with no paging bounds, then returns the result as a JSON
 * object.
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
import com.inet.xportal.web.util.XParamUtils;

import java.util.Map;

import javax.inject.Named;

/**
 * Account search
 * 
 */
@Named("calbuilderaccountsearch")
@XPortalDataService(roles = "$community", description = "CalBuilder service")
@XPortalPageRequest(uri = "calbuilder/account/search", inherit = true, result = "json-xstream")
public class CalAccountSearchDataservice extends CalElementAbstraction {
    @Override
    protected WebDataService biz(SiteDataModel dataModel, SubFirmProfile firmProfile, AbstractBaseAction action,
            Map<String, Object> jsonParamsMap) throws WebOSBOException {
        String keyword = XParamUtils.getString("keyword", jsonParamsMap);
        // Passing -1 for both start and end forwards them unchanged to utilBO.firmAccount. A
        // missing firm profile yields an empty SearchDTO instead of a query.
        SearchDTO searchDTO = this.accountSearch(dataModel, firmProfile, keyword, -1, -1);
        // Guarantees the response always wraps a SearchDTO, even when the account lookup returns
        // null.
        if (searchDTO == null) {
            searchDTO = new SearchDTO();
        }
        return new ObjectWebDataservice(searchDTO);
    }
}
