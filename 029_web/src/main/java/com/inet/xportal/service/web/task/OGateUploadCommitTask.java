/*
 * Saves a list of electronic document entries through the receiving-record service and returns the
 * list the service sends back.
 */
package com.inet.xportal.service.web.task;

import com.inet.web.ws.onegate.client.ReceivingRecordWebServiceClient;
import com.inet.web.ws.onegate.data.rr.ElectronicDocument;
import com.inet.xportal.concurence.TaskCallable;

import java.util.List;

public class OGateUploadCommitTask extends TaskCallable<List<ElectronicDocument>> {

	private final List<ElectronicDocument> documents;

	public OGateUploadCommitTask(String taskid, List<ElectronicDocument> documents) {
		super(taskid);
		this.documents = documents;
	}

	@Override
	protected List<ElectronicDocument> execute() throws Exception {
		ReceivingRecordWebServiceClient client = new ReceivingRecordWebServiceClient(taskID());
		// The list is passed as received; this class does not check for an empty or null list.
		return client.saveElectronicDocument(this.documents);
	}

}
