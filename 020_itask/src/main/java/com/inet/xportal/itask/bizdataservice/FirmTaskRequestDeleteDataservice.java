/*
 * Binds the inherited delete flow to the firmtask/process/reqdelete URI for firm users, run inside
 * a transaction and answered as JSON.
 */
package com.inet.xportal.itask.bizdataservice;

import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;

import javax.inject.Named;

@Named("firmtaskprocessreqdelete")
@XPortalDataService (roles="$firm_user", description="Workflow Owner service")
@XPortalPageRequest(uri = "firmtask/process/reqdelete", transaction = true, inherit = true, result="json-xstream" )
public class FirmTaskRequestDeleteDataservice extends FirmTaskRequestDeleteAbstraction {
    
}
