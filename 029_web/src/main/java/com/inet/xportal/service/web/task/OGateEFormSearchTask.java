/*
 * Runs a keyword search over receiving records and returns the service's result set.
 */
package com.inet.xportal.service.web.task;

import com.inet.web.ws.onegate.client.ReceivingRecordWebServiceClient;
import com.inet.web.ws.onegate.data.rr.ReceivingRecordResultSet;
import com.inet.xportal.concurence.TaskCallable;

/**
 * EForm Search Task
 * 
 *
 */
public class OGateEFormSearchTask extends TaskCallable<ReceivingRecordResultSet> {

	/**
	 * Passed to the service as is; this class does not check for null or empty keywords.
	 */
	private final String keyword;

	public OGateEFormSearchTask(String taskid, String keyword) {
		super(taskid);
		this.keyword = keyword;
	}

	@Override
	protected ReceivingRecordResultSet execute() throws Exception {
		ReceivingRecordWebServiceClient client = new ReceivingRecordWebServiceClient(taskID());
		return client.search(keyword);
	}

}
