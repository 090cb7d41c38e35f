/*
 * Exposes the shared expressway record flow for the $firm_user role and registers it as a
 * ticket-exchange plugin service. Its metaformAppended adds nothing, so the outgoing form is the
 * package's stored request data. The only changes are the taskRequestID and replyForOrgID keys set
 * by the base class.
 */
package com.inet.xportal.framecore.dataservice;

import com.inet.xportal.expressway.data.FirmRegisterDTO;
import com.inet.xportal.itask.annotation.PluginService;
import com.inet.xportal.itask.data.PluginServiceType;
import com.inet.xportal.itask.model.AdditionalPackage;
import com.inet.xportal.itask.model.TaskRequest;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.exception.WebOSBOException;

import java.util.Map;

import javax.inject.Named;

import net.sf.json.JSONObject;

@Named("onegatedeptrecordexpway")
@XPortalDataService(roles = {"$firm_user"}, description="Exchange Data service")
@PluginService(plugin = "cloud-cmmapp", type = PluginServiceType.TICKET_EXCHANGE)
@XPortalPageRequest(uri = "onegate/deptrecord/expway", inherit = true, result = "json-xstream")
public class DeptRecordExpwayDataservice extends DeptRecordExpwayAbstraction {

    @Override
    protected void metaformAppended(JSONObject json, FirmRegisterDTO firmDto, AdditionalPackage object,
            TaskRequest requestInfo, AbstractBaseAction action,
            Map<String, Object> webData) throws WebOSBOException {
        /**
         * do nothing
         */
    }

}
