/*
 * Loads the full receiving record for a code through the receiving-record client's load call.
 */
package com.inet.xportal.service.web.task;

import com.inet.web.ws.onegate.client.ReceivingRecordWebServiceClient;
import com.inet.web.ws.onegate.data.rr.FullReceivingRecord;
import com.inet.xportal.concurence.TaskCallable;

/**
 * Eform Record load task
 * 
 *
 */
public class OGateEFormRecordTask extends TaskCallable<FullReceivingRecord> {
	/**
	 * Holds the citizencode constructor argument, which is passed unchanged to load.
	 */
	private final String code;

	public OGateEFormRecordTask(String taskid, String citizencode) {
		super(taskid);
		this.code = citizencode;
	}

	@Override
	protected FullReceivingRecord execute() throws Exception {
		ReceivingRecordWebServiceClient client = new ReceivingRecordWebServiceClient(taskID());
		return client.load(code);
	}

}
