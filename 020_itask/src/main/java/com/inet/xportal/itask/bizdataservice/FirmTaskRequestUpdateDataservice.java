/*
 * Publishes the inherited update flow at firmtask/process/requpdate for firm users, inside a
 * transaction, with FileUploadAction as the action so the cast in biz holds, and registers it as
 * the TICKET_UPDATE plugin service.
 */
package com.inet.xportal.itask.bizdataservice;

import com.inet.xportal.itask.annotation.PluginService;
import com.inet.xportal.itask.data.PluginServiceType;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;

import javax.inject.Named;

@Named("firmtaskprocessrequpdate")
@PluginService (type=PluginServiceType.TICKET_UPDATE)
@XPortalDataService (roles="$firm_user", description="Workflow Owner service")
@XPortalPageRequest(uri = "firmtask/process/requpdate", transaction = true, inherit = true, action="com.inet.xportal.web.action.FileUploadAction", result="json-xstream" )
public class FirmTaskRequestUpdateDataservice extends FirmTaskRequestUpdateAbstraction {

}
