/*
 * Serves calbuilder/department/list for the $community role. It lists the departments under an
 * optional "parentID" for the current site and firm profile, and always returns a SearchDTO.
 */
package com.inet.xportal.calbuilder.cmmservice;

import com.inet.xportal.calbuilder.dataservice.CalBaseAbstraction;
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
 * Department elements
 * 
 */
@Named("calbuilderdepartmentlist")
@XPortalDataService(roles = "$community", description = "CalBuilder service")
@XPortalPageRequest(uri = "calbuilder/department/list", inherit = true, result = "json-xstream")
public class CalDepartmentDataservice extends CalBaseAbstraction {
    @Override
    protected WebDataService biz(SiteDataModel dataModel, SubFirmProfile firmProfile, AbstractBaseAction action,
            Map<String, Object> jsonParamsMap) throws WebOSBOException {
        // Read without validation; utilBO.departList receives whatever the parameter holds,
        // including no value.
        String parentID = XParamUtils.getString("parentID", jsonParamsMap);
        // The lookup is scoped by both the site data model and the firm profile, so the same
        // parent ID can give different lists per firm.
        SearchDTO searchDTO = utilBO.departList(dataModel, firmProfile, parentID);
        // A null result becomes an empty SearchDTO, so callers never see a null payload.
        if (searchDTO == null) {
            searchDTO = new SearchDTO();
        }
        return new ObjectWebDataservice(searchDTO);
    }
}
