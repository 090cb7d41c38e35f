package com.inet.xportal.itask.bizdataservice;

import com.inet.xportal.itask.annotation.PluginService;
import com.inet.xportal.itask.data.PluginServiceType;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;

import javax.inject.Named;

/**
 * Use for additional data service
 *
 */
@Named("firmtaskprocessadditional")
@XPortalDataService(roles = { "$firm_user" }, description = "Workflow Additional service")
@PluginService(type = PluginServiceType.TICKET_ADDITIONAL)
@XPortalPageRequest(uri = "firmtask/process/additional", inherit = true, transaction = true, result = "json-xstream")
public class FirmTaskAdditionalDataservice extends FirmTaskAdditionalAbstraction {

}
