/*
 * Collects firm summaries by name and can produce either one firm's summary or a combined total.
 */
package com.inet.xportal.service.web.data;

import com.thoughtworks.xstream.annotations.XStreamAlias;

import java.io.Serializable;
import java.util.HashMap;

@XStreamAlias("report")
public class SummaryReportDTO implements Serializable {
	// - Constants

	private static final long serialVersionUID = 7182966238959295126L;

	// - Fields

	private final HashMap<String, SummaryFirmDTO> firms = new HashMap<String, SummaryFirmDTO>();

	// - Utility

	/** Sums the reports of all firms */
	public SummaryFirmDTO report() {
		int ontime = 0;
		int inventory = 0;
		int received = 0;
		int solved = 0;
		// Sums every firm into a new SummaryFirmDTO, so an empty map yields all zeros.
		for (SummaryFirmDTO dt : firms.values()) {
			ontime += dt.getOntime();
			inventory += dt.getInventory();
			received += dt.getReceived();
			solved += dt.getSolved();
		}
		return new SummaryFirmDTO(inventory, received, ontime, solved);
	}

	public SummaryFirmDTO report(String name) {
		// Returns null for a name that is not in the map.
		return firms.get(name);
	}

	public HashMap<String, SummaryFirmDTO> getFirms() {
		return firms;
	}

}
