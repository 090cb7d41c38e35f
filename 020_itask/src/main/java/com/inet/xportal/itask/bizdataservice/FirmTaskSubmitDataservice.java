package com.inet.xportal.itask.bizdataservice;

import com.inet.xportal.itask.annotation.PluginService;
import com.inet.xportal.itask.data.PluginServiceType;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;

import javax.inject.Named;

/**
 * The default implement of ITask business data service create task request
 *
 */
@Named("firmtaskprocesssubmit")
@XPortalDataService(roles = "$firm_user", description = "Workflow My service")
@PluginService(type = PluginServiceType.TICKET_CREATE)
@XPortalPageRequest(uri = "firmtask/process/submit", inherit = true, transaction = true, xssLevel = -1, action = "com.inet.xportal.web.action.FileUploadAction", result = "json-xstream")
public class FirmTaskSubmitDataservice extends FirmTaskSubmitAbstraction {

}
