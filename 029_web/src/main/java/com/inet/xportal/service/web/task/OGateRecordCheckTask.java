/*
 * Searches receiving records by keywords and returns the result set, using the same search call as
 * the e-form search task.
 */
package com.inet.xportal.service.web.task;

import com.inet.web.ws.onegate.client.ReceivingRecordWebServiceClient;
import com.inet.web.ws.onegate.data.rr.ReceivingRecordResultSet;
import com.inet.xportal.concurence.TaskCallable;

public class OGateRecordCheckTask extends TaskCallable<ReceivingRecordResultSet> {

	/**
	 * Passed unchanged to the search call.
	 */
	private final String keywords;

	public OGateRecordCheckTask(String taskid, String keywords) {

		super(taskid);
		this.keywords = keywords;
	}

	@Override
	protected ReceivingRecordResultSet execute() throws Exception {

		ReceivingRecordWebServiceClient client = new ReceivingRecordWebServiceClient(taskID());
		return client.search(keywords);
	}

}
