package com.inet.xportal.framecore.dataservice;

import com.inet.xportal.itask.annotation.PluginService;
import com.inet.xportal.itask.data.PluginServiceType;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;

import javax.inject.Named;

/**
 *  One gate process data submission request
 *
 */
@Named("onegateprocesssubmit")
@XPortalDataService(roles = "$receiver", description = "Ticket service")
@PluginService(plugin = "cloud-cmmapp" ,type = PluginServiceType.TICKET_CREATE)
@XPortalPageRequest(uri = "onegate/process/submit", inherit = true, transaction = true, xssLevel = -1, action="com.inet.xportal.web.action.FileUploadAction",
result = "json-xstream")
public class DeptTicketCreateDataservice extends DeptTicketCreateAbstraction {

}
