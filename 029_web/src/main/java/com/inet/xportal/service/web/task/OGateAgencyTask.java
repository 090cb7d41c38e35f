/*
 * Loads the one-gate agency dictionary through a remote dictionary client, wrapped as a
 * TaskCallable whose execute step makes a single remote call.
 */
package com.inet.xportal.service.web.task;

import com.inet.web.ws.dict.client.DictionaryWebServiceClient;
import com.inet.web.ws.dict.data.DictionaryCollection;
import com.inet.xportal.concurence.TaskCallable;

/**
 * Agency Load task
 * 
 *
 */
public class OGateAgencyTask extends TaskCallable<DictionaryCollection> {

	public OGateAgencyTask(String taskid) {
		super(taskid);
	}

	@Override
	protected DictionaryCollection execute() throws Exception {
		// A fresh client is built on each run, keyed by this task's id.
		return new DictionaryWebServiceClient(taskID()).loadOneGateAgency();
	}

}
