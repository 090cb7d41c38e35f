/*
 * Loads the e-form of a receiving record by code through the client's loadEform call and returns
 * the full record.
 */
package com.inet.xportal.service.web.task;

import com.inet.web.ws.onegate.client.ReceivingRecordWebServiceClient;
import com.inet.web.ws.onegate.data.rr.FullReceivingRecord;
import com.inet.xportal.concurence.TaskCallable;

public class OGateRecordEformDetailTask extends TaskCallable<FullReceivingRecord> {
	/**
	 * Not final, though nothing in this class changes it after construction.
	 */
	private String code;

	public OGateRecordEformDetailTask(String taskid, String code) {
		super(taskid);
		this.code = code;
	}

	@Override
	protected FullReceivingRecord execute() throws Exception {
		ReceivingRecordWebServiceClient client = new ReceivingRecordWebServiceClient(taskID());
		return client.loadEform(code);
	}

}
