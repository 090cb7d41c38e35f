package com.inet.xportal.itask.bizdataservice;

import com.inet.xportal.itask.annotation.PluginService;
import com.inet.xportal.itask.data.PluginServiceType;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;

import javax.inject.Named;

/**
 * <p>
 * Execute the open task given by the "task" parameter.
 * <p>
 * An optional note is given as "note" in String and is added to the request.
 */
@Named("firmtaskprocessexecutor")
@XPortalDataService(roles = {"$firm_user"}, description = "Workflow My service")
@PluginService(type = PluginServiceType.TICKET_PROCESS)
@XPortalPageRequest(uri = "firmtask/process/executor", inherit = true, transaction = true, result = "json-xstream")
public class FirmTaskExecutorDataservice extends FirmTaskExecutorAbstraction {

}
