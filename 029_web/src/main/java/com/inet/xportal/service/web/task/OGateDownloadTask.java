/*
 * Passes a uuid and the caller's servlet response to the material form download client, then
 * returns that same response, so the caller gets back the object it passed in.
 */
package com.inet.xportal.service.web.task;

import com.inet.web.ws.onegate.client.DownloadMaterialFormServiceClient;
import com.inet.xportal.concurence.TaskCallable;

import javax.servlet.http.HttpServletResponse;

/**
 * Download task
 * 
 *
 */
public class OGateDownloadTask extends TaskCallable<HttpServletResponse> {

	private final String uuid;
	private final HttpServletResponse output;

	public OGateDownloadTask(String taskid, String uuid, HttpServletResponse output) {
		super(taskid);
		this.uuid = uuid;
		this.output = output;
	}

	@Override
	protected HttpServletResponse execute() throws Exception {
		DownloadMaterialFormServiceClient client = new DownloadMaterialFormServiceClient(taskID());
		client.download(uuid, output);
		// The value returned is the response object given to the constructor, not a new one.
		return output;
	}

}
