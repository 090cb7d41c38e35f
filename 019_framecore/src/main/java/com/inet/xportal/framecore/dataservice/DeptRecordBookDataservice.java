/*
 * Lists the record books of the caller's organisation for the $receiver role. The list is narrowed
 * by the graphs that the inherited graphProcessEnabled returns for the firm profile, sub-profile,
 * action and request data. That graph list goes straight to the record business object.
 */
package com.inet.xportal.framecore.dataservice;

import com.inet.xportal.expressway.data.FirmRegisterDTO;
import com.inet.xportal.framecore.bo.RecordProcessBO;
import com.inet.xportal.module.web.model.FirmProfileModel;
import com.inet.xportal.nosql.web.model.SubFirmProfile;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.ListWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;

import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

@Named("onegaterecordbooklist")
@XPortalDataService(roles = {"$receiver"}, description="Record service")
@XPortalPageRequest(uri = "onegate/recordbook/list", inherit = true, result = "json-xstream")
public class DeptRecordBookDataservice extends DeptBaseAbstraction {
    
    @Inject
    private RecordProcessBO recordBO;

    @Override
    protected WebDataService service(FirmRegisterDTO firmDto, FirmProfileModel firmProfile, SubFirmProfile subProfile,
            AbstractBaseAction action, Map<String, Object> webData) throws WebOSBOException {
        // The list is wrapped as returned. Unlike the object-returning services in this package,
        // no empty value is substituted here.
        return new ListWebDataservice(recordBO.recordBook(firmDto.getOrganiId(), graphProcessEnabled(firmProfile, subProfile, action, webData)));
    }

}
