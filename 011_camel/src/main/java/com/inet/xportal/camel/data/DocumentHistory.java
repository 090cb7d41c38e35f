/*
 * Holds one transfer record of a document: the organ it belongs to, the source unit, department
 * and sender, the target unit, department and receiver, and three epoch-millisecond times. Each
 * field is read and written through a plain getter and setter with no checks, so null strings and
 * any long value are accepted. The instance initializer gives the time fields their starting
 * values before any setter runs. ProcessHistory extends this class and copies all twelve fields in
 * its clone.
 */
package com.inet.xportal.camel.data;

public class DocumentHistory {

	private String organId;

	private String organName;

	private String organAddress;

	private long sentDate;

	private String srcUnitName;

	private String srcDepart;

	private String srcSender;

	private String targetUnitName;

	private String targetDepart;

	private String targetReceiver;

	private long deadline;

	private long completedDate;

	{
		// Runs on every construction, subclasses included, so a fresh record carries the current
		// time as its sent date until setSentDate replaces it.
		sentDate = System.currentTimeMillis();

		deadline = 0;

		completedDate = 0;
	}

	public String getOrganId() {
		return organId;
	}

	public void setOrganId(String organId) {
		this.organId = organId;
	}

	public String getOrganName() {
		return organName;
	}

	public void setOrganName(String organName) {
		this.organName = organName;
	}

	public String getOrganAddress() {
		return organAddress;
	}

	public void setOrganAddress(String organAddress) {
		this.organAddress = organAddress;
	}

	public long getSentDate() {
		return sentDate;
	}

	public void setSentDate(long sentDate) {
		this.sentDate = sentDate;
	}

	public String getSrcUnitName() {
		return srcUnitName;
	}

	public void setSrcUnitName(String srcUnitName) {
		this.srcUnitName = srcUnitName;
	}

	public String getSrcDepart() {
		return srcDepart;
	}

	public void setSrcDepart(String srcDepart) {
		this.srcDepart = srcDepart;
	}

	public String getSrcSender() {
		return srcSender;
	}

	public void setSrcSender(String srcSender) {
		this.srcSender = srcSender;
	}

	public String getTargetUnitName() {
		return targetUnitName;
	}

	public void setTargetUnitName(String targetUnitName) {
		this.targetUnitName = targetUnitName;
	}

	public String getTargetDepart() {
		return targetDepart;
	}

	public void setTargetDepart(String targetDepart) {
		this.targetDepart = targetDepart;
	}

	public String getTargetReceiver() {
		return targetReceiver;
	}

	public void setTargetReceiver(String targetReceiver) {
		this.targetReceiver = targetReceiver;
	}

	public long getDeadline() {
		return deadline;
	}

	public void setDeadline(long deadline) {
		this.deadline = deadline;
	}

	public long getCompletedDate() {
		return completedDate;
	}

	public void setCompletedDate(long completedDate) {
		this.completedDate = completedDate;
	}

}
