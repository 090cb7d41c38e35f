/*
 * Exposes FirmTaskAttachAbstraction's attach logic as a named data service without overriding the
 * afterAttached hook.
 */
package com.inet.xportal.itask.wfldataservice;

import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;

import javax.inject.Named;

/**
 * Registered as "firmtaskuiformattach" at firmtask/uiform/attach for $workflow_admin, runs in a
 * transaction, and returns json-xstream.
 */
@Named("firmtaskuiformattach")
@XPortalDataService(roles = "$workflow_admin", description = "Form service")
@XPortalPageRequest(uri = "firmtask/uiform/attach",
        inherit = true,
        transaction = true,
        result = "json-xstream"
)
public class FirmTaskAttachDataservice extends FirmTaskAttachAbstraction {
}
