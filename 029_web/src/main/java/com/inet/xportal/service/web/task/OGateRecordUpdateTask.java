/*
 * Updates a receiving record through the service, using an id supplied apart from the record.
 */
package com.inet.xportal.service.web.task;

import com.inet.web.ws.onegate.client.ReceivingRecordWebServiceClient;
import com.inet.web.ws.onegate.data.rr.FullReceivingRecord;
import com.inet.xportal.concurence.TaskCallable;

public class OGateRecordUpdateTask extends TaskCallable<FullReceivingRecord> {

	private long id;
	private FullReceivingRecord record;

	public OGateRecordUpdateTask(String taskid, FullReceivingRecord record, long id) {
		super(taskid);

		this.id = id;
		this.record = record;
	}

	@Override
	protected FullReceivingRecord execute() throws Exception {

		ReceivingRecordWebServiceClient client = new ReceivingRecordWebServiceClient(taskID());
		// The id here comes from the constructor, not from the record, unlike the e-form submit
		// task which uses getAdId.
		return client.update(record, id);
	}

}
