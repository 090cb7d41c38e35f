package com.inet.xportal.service.web.model;

import com.inet.xportal.web.annotation.XPortalModel;
import com.thoughtworks.xstream.annotations.XStreamAlias;

import java.text.DecimalFormat;

/**
 * Model for Record Detail Info
 *
 */
@XPortalModel(name = "ogatereportrecorddetailmodel", result = "json-xstream")
@XStreamAlias("reportdetail")
public class ReportRecordDetailModel {

	/**
	 * Counters default to zero, so any left unset add nothing to percentage().
	 */
	private String uuid;// detail uuid
	private String report;// recordreport uuid
	private String firm;// company name
	private String start;// start date
	private String end;// end date
	private String industry;// industry name
	private int inventory = 0;// record count in inventory
	private int inventoryResolved = 0;// record count in inventory and resolved
	private int received = 0;// amount record submitted
	private int ontime = 0;// amount record resolved on time
	private int delayed = 0;// amount record resolved with delayed
	private int sent = 0;// amount record sent
	private int drafted = 0;// amount record drafted
	private int indated = 0;// amount record expired and not resolved
	private int overdated = 0;// amount record expired and resolved
	private int invalid = 0;// amount invalid record
	private int beforeAppointment = 0;// amount record resolved before appointment time

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getReport() {
		return report;
	}

	public void setReport(String report) {
		this.report = report;
	}

	public String getFirm() {
		return firm;
	}

	public void setFirm(String firm) {
		this.firm = firm;
	}

	public String getStart() {
		return start;
	}

	public void setStart(String start) {
		this.start = start;
	}

	public String getEnd() {
		return end;
	}

	public void setEnd(String end) {
		this.end = end;
	}

	public String getIndustry() {
		return industry;
	}

	public void setIndustry(String industry) {
		this.industry = industry;
	}

	public int getInventory() {
		return inventory;
	}

	public void setInventory(int inventory) {
		this.inventory = inventory;
	}

	public int getInventoryResolved() {
		return inventoryResolved;
	}

	public void setInventoryResolved(int inventoryResolved) {
		this.inventoryResolved = inventoryResolved;
	}

	public int getReceived() {
		return received;
	}

	public void setReceived(int received) {
		this.received = received;
	}

	public int getOntime() {
		return ontime;
	}

	public void setOntime(int ontime) {
		this.ontime = ontime;
	}

	public int getDelayed() {
		return delayed;
	}

	public void setDelayed(int delayed) {
		this.delayed = delayed;
	}

	public int getSent() {
		return sent;
	}

	public void setSent(int sent) {
		this.sent = sent;
	}

	public int getDrafted() {
		return drafted;
	}

	public void setDrafted(int drafted) {
		this.drafted = drafted;
	}

	public int getIndated() {
		return indated;
	}

	public void setIndated(int indated) {
		this.indated = indated;
	}

	public int getOverdated() {
		return overdated;
	}

	public void setOverdated(int overdated) {
		this.overdated = overdated;
	}

	public int getInvalid() {
		return invalid;
	}

	public void setInvalid(int invalid) {
		this.invalid = invalid;
	}

	public int getBeforeAppointment() {
		return beforeAppointment;
	}

	public void setBeforeAppointment(int beforeAppointment) {
		this.beforeAppointment = beforeAppointment;
	}

	/**
	 * @return how much percentage of record
	 */
	public int percentage() {

		// The denominator counts every resolved record with timing (beforeAppointment + ontime +
		// delayed). A zero or negative sum returns 0 instead of dividing by zero.
		int pr = this.beforeAppointment + this.ontime + this.delayed;
		// DecimalFormat "###" rounds half-even and prints no grouping separator, so parseInt
		// accepts its output. Example: 3, 4 and 1 give 700 / 8 = 87.5, returned as 88; 1, 0 and 2
		// give 33.33, returned as 33.
		return pr <= 0 ? 0 : Integer.parseInt((new DecimalFormat("###")).format((this.beforeAppointment + this.ontime)
				* 100.0 / pr));
	}

}
