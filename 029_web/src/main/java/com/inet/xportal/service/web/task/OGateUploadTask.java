/*
 * Uploads either files or input streams through the file upload client and returns the map of
 * strings the service produces. Each constructor sets the other array to null.
 */
package com.inet.xportal.service.web.task;

import com.inet.web.ws.upload.client.FileUploadWebServiceClient;
import com.inet.xportal.concurence.TaskCallable;

import java.io.File;
import java.io.InputStream;
import java.util.Map;

public class OGateUploadTask extends TaskCallable<Map<String, String>> {

	private final File[] files;
	private final InputStream[] streams;

	public OGateUploadTask(String taskid, File... files) {
		super(taskid);

		this.files = files;
		this.streams = null;

	}

	public OGateUploadTask(String taskid, InputStream... streams) {
		super(taskid);

		this.files = null;
		this.streams = streams;

	}

	@Override
	protected Map<String, String> execute() throws Exception {
		FileUploadWebServiceClient client = new FileUploadWebServiceClient(taskID());
		Map<String, String> keys;
		// Files take priority when set; if neither array is set, no upload happens and execute
		// returns null.
		if (files != null) {
			keys = client.upload(this.files);
		} else if (streams != null) {
			keys = client.upload(this.streams);
		} else {
			return null;
		}
		return keys;
	}

}
