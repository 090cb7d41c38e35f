/*
 * Exposes the late-mark ticket service at firmtask/process/latemark to callers with the $firm_user
 * role. All behaviour comes from FirmTaskLateMarkAbstraction; this class only registers it, marks
 * it TICKET_LATEMARK and runs each call in a transaction.
 */
package com.inet.xportal.itask.bizdataservice;

import com.inet.xportal.itask.annotation.PluginService;
import com.inet.xportal.itask.data.PluginServiceType;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;

import javax.inject.Named;

@Named("firmtaskprocesslatemark")
@XPortalDataService(roles = { "$firm_user" }, description = "Workflow Late service")
@PluginService(type = PluginServiceType.TICKET_LATEMARK)
@XPortalPageRequest(uri = "firmtask/process/latemark", inherit = true, transaction = true, result = "json-xstream")
public class FirmTaskLateMarkDataservice extends FirmTaskLateMarkAbstraction {

}
