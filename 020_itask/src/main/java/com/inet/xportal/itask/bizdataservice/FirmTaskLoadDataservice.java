/*
 * Registers the single-task load flow of FirmTaskLoadAbstraction at firmtask/process/load for
 * $firm_user callers and marks it TICKET_LOAD; unlike the late-mark service, it declares no
 * transaction.
 */
package com.inet.xportal.itask.bizdataservice;

import com.inet.xportal.itask.annotation.PluginService;
import com.inet.xportal.itask.data.PluginServiceType;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;

import javax.inject.Named;

@Named("firmtaskprocessload")
@XPortalDataService(roles = { "$firm_user" }, description = "Workflow My service")
@PluginService(type = PluginServiceType.TICKET_LOAD)
@XPortalPageRequest(uri = "firmtask/process/load", inherit = true, result = "json-xstream")
public class FirmTaskLoadDataservice extends FirmTaskLoadAbstraction {

}
