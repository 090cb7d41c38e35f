/*
 * Reports the count for one record book as a JSON object with a single recordOrder field, for the
 * $receiver role. The recordBook parameter is read with an empty-string default, so an absent
 * parameter reaches the counting call as an empty string rather than null. No other check is made
 * on it here.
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
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.XParamUtils;

import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import net.sf.json.JSONObject;

@Named("onegatrecordbookcount")
@XPortalDataService(roles = {"$receiver"}, description="Additional service")
@XPortalPageRequest(uri = "onegate/recordbook/count", inherit = true, result = "json-xstream")
public class DeptRecordBookCountDataservice extends DeptBaseAbstraction {
    
    @Inject
    private RecordProcessBO recordBO;

    @Override
    protected WebDataService service(FirmRegisterDTO firmDto, FirmProfileModel firmProfile, SubFirmProfile subProfile,
            AbstractBaseAction action, Map<String, Object> webData) throws WebOSBOException {
        JSONObject json = new JSONObject();
        // The count is placed under recordOrder exactly as countRecordBook returns it, with no
        // further conversion.
        json.put("recordOrder", recordBO.countRecordBook(XParamUtils.getString("recordBook", webData, "")));
        return new ObjectWebDataservice(json);
    }

}
