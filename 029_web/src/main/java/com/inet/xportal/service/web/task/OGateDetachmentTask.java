/*
 * Asks the receiving-record service to delete one document from a record, and returns whatever
 * string the service sends back.
 */
package com.inet.xportal.service.web.task;

import com.inet.web.ws.onegate.client.ReceivingRecordWebServiceClient;
import com.inet.xportal.concurence.TaskCallable;

/**
 * Detachment document task
 * 
 *
 */
public class OGateDetachmentTask extends TaskCallable<String> {

	/**
	 * Both ids are fixed at construction, so an instance always targets the same pair.
	 */
	private final long rrId;
	private final long edId;

	public OGateDetachmentTask(String taskid, long rrId, long edId) {
		super(taskid);

		this.rrId = rrId;
		this.edId = edId;
	}

	@Override
	protected String execute() throws Exception {
		ReceivingRecordWebServiceClient client = new ReceivingRecordWebServiceClient(taskID());
		return client.deleteDocument(rrId, edId);
	}

}
