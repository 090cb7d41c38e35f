/*
 * Looks up a citizen by the given idcno string through the receiving-record service, with one call
 * per run.
 */
package com.inet.xportal.service.web.task;

import com.inet.web.ws.onegate.client.ReceivingRecordWebServiceClient;
import com.inet.web.ws.onegate.data.rr.Citizen;
import com.inet.xportal.concurence.TaskCallable;

/**
 * Eform Citizen info load task
 * 
 * 
 *
 */
public class OGateEFormCitizenTask extends TaskCallable<Citizen> {

	private final String idcno;

	public OGateEFormCitizenTask(String taskid, String idcno) {
		super(taskid);
		this.idcno = idcno;
	}

	@Override
	protected Citizen execute() throws Exception {
		// A new client is made on each execute call, keyed by this task's id; this class holds no
		// client between runs.
		ReceivingRecordWebServiceClient client = new ReceivingRecordWebServiceClient(taskID());
		return client.loadCitizen(idcno);
	}

}
