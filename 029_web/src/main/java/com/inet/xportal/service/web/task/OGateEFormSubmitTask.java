/*
 * Sends an e-form receiving record to the service, either updating it or saving it as new, and
 * returns the record the service gives back.
 */
package com.inet.xportal.service.web.task;

import com.inet.web.ws.onegate.client.ReceivingRecordWebServiceClient;
import com.inet.web.ws.onegate.data.rr.FullReceivingRecord;
import com.inet.xportal.concurence.TaskCallable;

/**
 * Eform submit task for new procedure or old procedure
 * 
 *
 */
public class OGateEFormSubmitTask extends TaskCallable<FullReceivingRecord> {
	private final FullReceivingRecord record;

	public OGateEFormSubmitTask(String taskid, FullReceivingRecord record) {
		super(taskid);
		this.record = record;
	}

	@Override
	protected FullReceivingRecord execute() throws Exception {

		ReceivingRecordWebServiceClient client = new ReceivingRecordWebServiceClient(taskID());
		// An id above zero marks a record that already exists, so it is updated; zero or a
		// negative id saves it as new. Both paths pass the record's own getAdId value.
		if (record.getId() > 0) {
			return client.update(record, record.getAdId());
		} else {
			return client.save(record, record.getAdId());
		}
	}

}
