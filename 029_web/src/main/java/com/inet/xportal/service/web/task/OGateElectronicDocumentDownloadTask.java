/*
 * Passes a uuid and the caller's servlet response to the generic file download client, then hands
 * the same response back. Unlike the material form download task, it uses the file download client
 * rather than the material form one.
 */
package com.inet.xportal.service.web.task;

import com.inet.web.ws.download.client.FileDownloadWebServiceClient;
import com.inet.xportal.concurence.TaskCallable;

import javax.servlet.http.HttpServletResponse;

/**
 * Download electronic document task
 * 
 *
 */
public class OGateElectronicDocumentDownloadTask extends TaskCallable<HttpServletResponse> {
	private final String uuid;
	private final HttpServletResponse response;

	public OGateElectronicDocumentDownloadTask(String taskid, String uuid, HttpServletResponse response) {
		super(taskid);
		this.uuid = uuid;
		this.response = response;
	}

	@Override
	protected HttpServletResponse execute() throws Exception {
		FileDownloadWebServiceClient client = new FileDownloadWebServiceClient(taskID());
		client.download(uuid, response);
		// The value returned is the response object given to the constructor.
		return response;
	}

}
