/*
 * Passes a uuid and a caller-supplied in-memory byte buffer to the material form download client,
 * rather than a servlet response, and returns that same buffer to the caller.
 */
package com.inet.xportal.service.web.task;

import com.inet.web.ws.onegate.client.DownloadMaterialFormServiceClient;
import com.inet.xportal.concurence.TaskCallable;

import org.apache.commons.io.output.ByteArrayOutputStream;

/**
 * Download item task
 * 
 *
 */
public class OGateProcDownloadTask extends TaskCallable<ByteArrayOutputStream> {

	private final String uuid;
	/**
	 * This is Commons IO's ByteArrayOutputStream, not the java.io one, and the caller owns it.
	 */
	private final ByteArrayOutputStream output;

	public OGateProcDownloadTask(String taskid, String uuid, ByteArrayOutputStream output) {
		super(taskid);
		this.uuid = uuid;
		this.output = output;
	}

	@Override
	protected ByteArrayOutputStream execute() throws Exception {
		DownloadMaterialFormServiceClient client = new DownloadMaterialFormServiceClient(taskID());
		client.download(uuid, output);
		return output;
	}

}
