/*
 * Extends ReportBase with one receiving Organization and a list of TransactionLog entries, the
 * reverse shape of ReceiverReport.
 */
package com.inet.xportal.camel.data;

import com.inet.edxml.header.Organization;

import java.util.ArrayList;
import java.util.List;

public class SenderReport extends ReportBase {

	private Organization receivers;

	private List<TransactionLog> history;

	{
		// Both start non-null, so getters return null only if a setter stores it.
		receivers = new Organization();
		history = new ArrayList<TransactionLog>();
	}

	public Organization getReceivers() {
		return receivers;
	}

	public void setReceivers(Organization receivers) {
		this.receivers = receivers;
	}

	public List<TransactionLog> getHistory() {
		return history;
	}

	public void setHistory(List<TransactionLog> history) {
		this.history = history;
	}

}
