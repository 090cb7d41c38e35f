/*
 * Publishes the inherited detach flow at firmtask/uiform/detach as a transactional JSON service
 * for workflow admins, with no behavior of its own.
 */
package com.inet.xportal.itask.wfldataservice;

import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;

import javax.inject.Named;

@Named("firmtaskuiformdetach")
@XPortalDataService(roles = "$workflow_admin", description = "Form service")
@XPortalPageRequest(inherit = true, uri = "firmtask/uiform/detach", result = "json-xstream", transaction = true)
public class FirmTaskDetachDataservice extends FirmTaskDetachAbstraction {

}
