/*
 * Fetches the processing flow of one receiving record by id through the receiving-record client's
 * get call.
 */
package com.inet.xportal.service.web.task;

import com.inet.web.ws.onegate.client.ReceivingRecordWebServiceClient;
import com.inet.web.ws.onegate.data.rr.ReceivingRecordFlow;
import com.inet.xportal.concurence.TaskCallable;

public class OGateRecordDetailTask extends TaskCallable<ReceivingRecordFlow> {

	/**
	 * A boxed Long, so it can hold null; this class passes it on without checking.
	 */
	private final Long id;

	public OGateRecordDetailTask(String taskid, Long id) {
		super(taskid);

		this.id = id;

	}

	@Override
	protected ReceivingRecordFlow execute() throws Exception {
		ReceivingRecordWebServiceClient client = new ReceivingRecordWebServiceClient(taskID());
		return client.get(id);
	}

}
