/*
 * Holds one firm's inventory, received, on-time and solved counts, and derives the on-time share
 * of solved records as a whole percentage.
 */
package com.inet.xportal.service.web.data;

import com.thoughtworks.xstream.annotations.XStreamAlias;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Data transfer object of the the issued record report in the firm
 * 
 */
@XStreamAlias("summary")
public class SummaryFirmDTO implements Serializable {
	// - Constants

	private static final long serialVersionUID = 1758566142347999740L;

	// - Fields

	private final int ontime;

	private final int inventory;

	private final int received;

	private final int solved;

	// - Constructors

	public SummaryFirmDTO(int inventory, int received, int ontime, int solved) {
		// The parameter order is inventory, received, ontime, solved, which differs from the field
		// order.
		this.inventory = inventory;
		this.received = received;
		this.ontime = ontime;
		this.solved = solved;
	}

	// - Properties

	public int getInventory() {
		return inventory;
	}

	public int getReceived() {
		return received;
	}

	public int getSolved() {
		return solved;
	}

	public int getOntime() {
		return ontime;
	}

	// - Utility

	/** Splits the rounded on-time percentage into its single digits */
	public List<String> digitals() {
		// Splits the rounded percentage into single-digit strings, for example 67 becomes
		// ["6","7"] and 0 becomes ["0"].
		String str = new Integer(percentage()).toString();
		List<String> lt = new ArrayList<>();
		for (int i = 0; i < str.length(); i++) {
			lt.add(str.substring(i, i + 1));
		}
		return lt;
	}

	public int percentage() {
		if (solved <= 0) {
			return 0;
		}
		// Rounds with DecimalFormat's default half-even mode, so ontime 2 and solved 3 give 66.67,
		// which becomes 67.
		double per = ontime * 100.0 / solved;
		String rounded = new DecimalFormat("###").format(per);
		return Integer.parseInt(rounded);
	}

	public int getPercentage() {
		if (solved <= 0) {
			return 0;
		}
		// Integer division truncates instead of rounding, so the same 2 and 3 give 66 here but 67
		// from percentage().
		return ontime * 100 / solved;
	}
}
