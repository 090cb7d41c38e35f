/*
 * Serves calbuilder/alias/group for the $community role by returning the departments of the
 * current firm profile, as produced by the inherited departments method, wrapped for JSON output.
 */
package com.inet.xportal.calbuilder.cmmservice;

import com.inet.xportal.calbuilder.dataservice.CalBaseAbstraction;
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
 * Alias group
 * 
 */
@Named("calbuilderaliasgroup")
@XPortalDataService(roles = "$community", description = "CalBuilder service")
@XPortalPageRequest(uri = "calbuilder/alias/group", inherit = true, result = "json-xstream")
public class CalAliasGroupDataservice extends CalBaseAbstraction {
    /**
     * Takes no request parameters. The result of departments is passed through as-is, so a null
     * result is wrapped unchanged.
     */
    @SuppressWarnings("unchecked")
    @Override
    protected WebDataService biz(SiteDataModel dataModel, SubFirmProfile firmProfile, AbstractBaseAction action,
            Map<String, Object> jsonParamsMap) throws WebOSBOException {
        return new ObjectWebDataservice(this.departments(dataModel, firmProfile));
    }
}
