/*
 * Extends ReportBase with a uuid, a list of receiving organizations and one TransactionLog.
 */
package com.inet.xportal.camel.data;

import com.inet.edxml.header.Organization;

import java.util.ArrayList;
import java.util.List;

public class ReceiverReport extends ReportBase {

	private String uuid;

	private List<Organization> receivers;

	private TransactionLog history;

	{
		// Both start non-null, an empty list and a new log, so readers can use them before any
		// setter runs; a setter can still store null.
		receivers = new ArrayList<Organization>();
		history = new TransactionLog();
	}

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public List<Organization> getReceivers() {
		return receivers;
	}

	public void setReceivers(List<Organization> receivers) {
		this.receivers = receivers;
	}

	public TransactionLog getHistory() {
		return history;
	}

	public void setHistory(TransactionLog history) {
		this.history = history;
	}

}
