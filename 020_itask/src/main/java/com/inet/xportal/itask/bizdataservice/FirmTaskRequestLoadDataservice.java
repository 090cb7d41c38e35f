/*
 * Exposes the inherited load flow at firmtask/process/reqload for firm users as JSON; unlike
 * delete and update it is not marked transactional.
 */
package com.inet.xportal.itask.bizdataservice;

import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;

import javax.inject.Named;

@Named("firmtaskprocessreqload")
@XPortalDataService (roles="$firm_user", description="Workflow Owner service")
@XPortalPageRequest(uri = "firmtask/process/reqload", inherit = true, result="json-xstream" )
public class FirmTaskRequestLoadDataservice extends FirmTaskRequestLoadAbstraction {

}
