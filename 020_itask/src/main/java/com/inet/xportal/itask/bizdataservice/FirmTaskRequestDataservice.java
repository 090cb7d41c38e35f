/*
 * Exposes the inherited new-ticket form preparation at firmtask/process/request for firm users as
 * JSON, keeping the default hooks unchanged.
 */
package com.inet.xportal.itask.bizdataservice;

import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;

import javax.inject.Named;

@Named("firmtaskprocessrequest")
@XPortalDataService(roles = { "$firm_user" }, description = "Workflow My service")
@XPortalPageRequest(uri = "firmtask/process/request", inherit = true, result = "json-xstream")
public class FirmTaskRequestDataservice extends FirmTaskRequestAbstraction{}
