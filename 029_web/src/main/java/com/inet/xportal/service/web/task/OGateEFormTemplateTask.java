/*
 * Loads the electronic form content of one administrative procedure, given its procid, through the
 * administrative procedure client.
 */
package com.inet.xportal.service.web.task;

import com.inet.web.ws.onegate.client.AdministrativeProcedureWebServiceClient;
import com.inet.web.ws.onegate.data.ap.ElectronicForm;
import com.inet.xportal.concurence.TaskCallable;

/**
 * Load administrative procedure e form detail
 * 
 * 
 *
 */
public class OGateEFormTemplateTask extends TaskCallable<ElectronicForm> {

	private final long procid;

	public OGateEFormTemplateTask(String taskid, long procid) {
		super(taskid);
		this.procid = procid;
	}

	@Override
	protected ElectronicForm execute() throws Exception {

		AdministrativeProcedureWebServiceClient client = new AdministrativeProcedureWebServiceClient(taskID());
		// loadeFormContent takes the procedure id, not a form id, and the ElectronicForm comes
		// straight from the service.
		return client.loadeFormContent(procid);
	}

}
