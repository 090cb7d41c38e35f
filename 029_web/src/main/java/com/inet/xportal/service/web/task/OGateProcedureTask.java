/*
 * Searches administrative procedures by keywords, industry and agency through the administrative
 * procedure client; the one-argument constructor leaves all three filters null.
 */
package com.inet.xportal.service.web.task;

import com.inet.web.ws.onegate.client.AdministrativeProcedureWebServiceClient;
import com.inet.web.ws.onegate.data.ap.AdministrativeProcedureResultSet;
import com.inet.xportal.concurence.TaskCallable;

/**
 * Load Administrative Procedure info task, include search
 * 
 *
 */
public class OGateProcedureTask extends TaskCallable<AdministrativeProcedureResultSet> {
	private final String keywords;
	private final String industry;
	private final String agency;

	public OGateProcedureTask(String taskid) {
		// Delegates with every filter null, so execute calls search(null, null, null).
		this(taskid, null, null, null);
	}

	/**
	 * This constructor takes industry, keywords, agency, while search takes keywords, industry,
	 * agency, so callers must follow the constructor's order.
	 */
	public OGateProcedureTask(String taskid, String industry, String keywords, String agency) {
		super(taskid);
		this.industry = industry;
		this.keywords = keywords;
		this.agency = agency;

	}

	@Override
	protected AdministrativeProcedureResultSet execute() throws Exception {
		AdministrativeProcedureWebServiceClient client = new AdministrativeProcedureWebServiceClient(taskID());
		return client.search(keywords, industry, agency);
	}

}
