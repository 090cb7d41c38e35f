/*
 * Loads one electronic document's detail by numeric id through the paperwork electronic document
 * client, wrapped as a task.
 */
package com.inet.xportal.service.web.task;

import com.inet.web.ws.paperwork.client.ElectronicDocumentWebServiceClient;
import com.inet.web.ws.paperwork.data.ElectronicDocumentDetail;
import com.inet.xportal.concurence.TaskCallable;

/**
 * Load electronic document
 * 
 *
 */
public class OGateElectronicDocumentDetailTask extends TaskCallable<ElectronicDocumentDetail> {

	private final long id;

	public OGateElectronicDocumentDetailTask(String taskid, long id) {
		super(taskid);
		this.id = id;
	}

	@Override
	protected ElectronicDocumentDetail execute() throws Exception {
		ElectronicDocumentWebServiceClient client = new ElectronicDocumentWebServiceClient(taskID());
		// The service's ElectronicDocumentDetail is returned unchanged; an exception from the
		// client propagates out of execute.
		return client.load(id);
	}

}
