/*
 * Loads the one-gate field dictionary through a remote dictionary client, wrapped as a
 * TaskCallable whose execute step makes a single remote call.
 */
package com.inet.xportal.service.web.task;

import com.inet.web.ws.dict.client.DictionaryWebServiceClient;
import com.inet.web.ws.dict.data.DictionaryCollection;
import com.inet.xportal.concurence.TaskCallable;

/**
 * Category Load Task
 * 
 *
 */
public class OGateCategoryTask extends TaskCallable<DictionaryCollection> {

	public OGateCategoryTask(String taskid) {
		super(taskid);
	}

	@Override
	protected DictionaryCollection execute() throws Exception {
		// A fresh client is built on each run, keyed by this task's id.
		return new DictionaryWebServiceClient(taskID()).loadOneGateField();
	}

}
