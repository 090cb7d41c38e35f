/*
 * Groups the per-firm summaries of one month and year and holds their totals. The constructor sums
 * ontime, inventory, received and solved over every firm in the given map. getPercentage then
 * works out the rounded on-time share from those totals.
 */
package com.inet.xportal.service.web.data;

import com.thoughtworks.xstream.annotations.XStreamAlias;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

/**
 * Summary of a quarter of all issued record
 *
 */
@XStreamAlias("summaryquarter")
public class SummaryQuarterDTO implements Serializable {
	// - Constants

	private static final long serialVersionUID = 5173230646121728562L;

	// - Fields

	private int month;

	private int year;

	private Map<String, SummaryFirmDTO> firms = new HashMap<String, SummaryFirmDTO>();

	private int ontime = 0;

	private int inventory = 0;

	private int received = 0;

	private int solved = 0;

	// - Constructors

	public SummaryQuarterDTO(int month, int year, Map<String, SummaryFirmDTO> firms) {
		// Keeps a reference to the caller's map rather than a copy. A null map throws a
		// NullPointerException at keySet().
		this.month = month;
		this.year = year;
		this.firms = firms;
		// The totals are summed once here. Later changes through setFirms or to the map itself
		// leave them unchanged.
		for (String key : firms.keySet()) {
			SummaryFirmDTO fi = firms.get(key);
			this.ontime += fi.getOntime();
			this.inventory += fi.getInventory();
			this.received += fi.getReceived();
			this.solved += fi.getSolved();
		}
	}

	// - Properties

	public int getMonth() {
		return month;
	}

	public void setMonth(int month) {
		this.month = month;
	}

	public Map<String, SummaryFirmDTO> getFirms() {
		return firms;
	}

	public void setFirms(Map<String, SummaryFirmDTO> firms) {
		this.firms = firms;
	}

	public int getOntime() {
		return ontime;
	}

	public int getInventory() {
		return inventory;
	}

	public int getReceived() {
		return received;
	}

	public int getSolved() {
		return solved;
	}

	public int getPercentage() {
		if (solved <= 0) {
			return 0;
		}
		// Rounds half-even, the same way as SummaryFirmDTO.percentage(). For example, ontime 5 and
		// solved 8 give 62.5, which rounds to 62, and solved of zero or below returns 0.
		double per = ontime * 100.0 / solved;
		String rounded = new DecimalFormat("###").format(per);
		return Integer.parseInt(rounded);
	}

	public int getYear() {
		return year;
	}

	public void setYear(int year) {
		this.year = year;
	}

}
