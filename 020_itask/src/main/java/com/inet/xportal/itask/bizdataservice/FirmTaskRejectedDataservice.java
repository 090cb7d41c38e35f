package com.inet.xportal.itask.bizdataservice;

import com.inet.xportal.itask.annotation.PluginService;
import com.inet.xportal.itask.data.PluginServiceType;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;

import javax.inject.Named;

/**
 * This service is for user reject a ticket.
 * 
 */
@Named("firmtaskprocessreject")
@XPortalDataService(roles = { "$firm_user" }, description = "Workflow Reject service")
@PluginService(type=PluginServiceType.TICKET_REJECT)
@XPortalPageRequest(uri = "firmtask/process/reject", inherit = true, transaction = true, result = "json-xstream")
public class FirmTaskRejectedDataservice extends FirmTaskRejectedAbstraction {

}
