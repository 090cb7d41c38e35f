/*
 * Fetches the detail of one administrative procedure by numeric id through the administrative
 * procedure client, run as a TaskCallable.
 */
package com.inet.xportal.service.web.task;

import com.inet.web.ws.onegate.client.AdministrativeProcedureWebServiceClient;
import com.inet.web.ws.onegate.data.ap.AdministrativeProcedureDetail;
import com.inet.xportal.concurence.TaskCallable;

/**
 * Load Administrative Procedure detail task
 * 
 *
 */
public class OGateDetailProcedureTask extends TaskCallable<AdministrativeProcedureDetail> {

	private final long id;

	public OGateDetailProcedureTask(String taskid, long id) {
		super(taskid);
		this.id = id;
	}

	@Override
	protected AdministrativeProcedureDetail execute() throws Exception {
		// The client is created inside execute, so building the task makes no remote call and any
		// client failure surfaces from execute itself.
		AdministrativeProcedureWebServiceClient client = new AdministrativeProcedureWebServiceClient(taskID());
		return client.loadAdministrativeProcedureDetail(id);
	}

}
