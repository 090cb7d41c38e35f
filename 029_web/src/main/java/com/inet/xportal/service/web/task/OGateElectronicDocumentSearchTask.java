/*
 * Searches electronic documents by key within a from-to range and returns the service's result
 * set.
 */
package com.inet.xportal.service.web.task;

import com.inet.web.ws.paperwork.client.ElectronicDocumentWebServiceClient;
import com.inet.web.ws.paperwork.data.ElectronicDocumentResultSet;
import com.inet.xportal.concurence.TaskCallable;

/**
 * Search electronic document Task
 * 
 *
 */
public class OGateElectronicDocumentSearchTask extends TaskCallable<ElectronicDocumentResultSet> {
	private final String key;
	/**
	 * from and to are longs passed straight to search; this class does not check their order or
	 * units.
	 */
	private final long from, to;

	public OGateElectronicDocumentSearchTask(String taskid, String key, long from, long to) {
		super(taskid);
		this.key = key;
		this.from = from;
		this.to = to;
	}

	@Override
	protected ElectronicDocumentResultSet execute() throws Exception {
		ElectronicDocumentWebServiceClient client = new ElectronicDocumentWebServiceClient(taskID());
		return client.search(key, from, to);
	}

}
