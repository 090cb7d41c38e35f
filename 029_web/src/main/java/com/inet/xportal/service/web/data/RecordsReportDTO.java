/*
 * Holds the counts for one industry within a firm's report: inventory, resolved inventory,
 * received, on-time, delayed, sent, drafted, in-date, over-date, invalid and before-appointment.
 * Every field is final and set once in the constructor.
 */
package com.inet.xportal.service.web.data;

import com.thoughtworks.xstream.annotations.XStreamAlias;

/**
 * Data transfer object containing some data of the report of an industry in a firm
 * 
 */
@XStreamAlias("report")
public class RecordsReportDTO {
	// - Fields

	private final String industry;

	private final int inventory;

	private final int inventoryResolved;

	private final int received;

	private final int ontime;

	private final int delayed;

	private final int sent;

	private final int drafted;

	private final int indated;

	private final int overdated;

	private final int invalid;

	private final int beforeAppointment;

	// - Constructors

	public RecordsReportDTO(String industry, int inventory, int inventoryResolved, int received, int ontime, int delayed, int sent, int drafted,
			int indated, int overdated, int invalid, int beforeAppointment) {
		// The eleven counts are positional ints, so a swapped argument still compiles but lands in
		// the wrong field. The FirmRecordsDTO constructor fills them from the model's getters in
		// this exact order.
		this.industry = industry;
		this.inventory = inventory;
		this.inventoryResolved = inventoryResolved;
		this.received = received;
		this.ontime = ontime;
		this.delayed = delayed;
		this.sent = sent;
		this.drafted = drafted;
		this.indated = indated;
		this.overdated = overdated;
		this.invalid = invalid;
		this.beforeAppointment = beforeAppointment;
	}

	// - Properties

	public String getIndustry() {
		return industry;
	}

	public int getInventory() {
		return inventory;
	}

	public int getInventoryResolved() {
		return inventoryResolved;
	}

	public int getReceived() {
		return received;
	}

	public int getOntime() {
		return ontime;
	}

	public int getDelayed() {
		return delayed;
	}

	public int getSent() {
		return sent;
	}

	public int getDrafted() {
		return drafted;
	}

	public int getIndated() {
		return indated;
	}

	public int getOverdated() {
		return overdated;
	}

	public int getInvalid() {
		return invalid;
	}

	public int getBeforeAppointment() {
		return beforeAppointment;
	}
}
