package com.inet.xportal.itask.bizdataservice;

import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;

import javax.inject.Named;

/**
 * This service is for user reject a queued request.
 * 
 */
@Named("firmtaskrejectqueue")
@XPortalDataService(roles = { "$firm_user" }, description = "reject additional service")
@XPortalPageRequest(uri = "firmtask/reject/queue", inherit = true, transaction = true, result = "json-xstream")
public class FirmTaskQueueDeleteDataservice extends FirmTaskRejectedAbstraction {

}
