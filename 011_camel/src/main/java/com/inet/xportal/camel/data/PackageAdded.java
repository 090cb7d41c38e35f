/*
 * Plain record of a package entry: its uuid, the owning firm's uuid and name, two long counters
 * send and receive, a transfer factory name and the date it was added, all reached through getters
 * and setters.
 */
package com.inet.xportal.camel.data;

public class PackageAdded {

	private String uuid;

	private String firmUUID;

	private String firmName;

	private long send;

	private long receive;

	private String transferFactory;

	private long dateAdded;
	{
		// Explicit zero starts, the same value Java already gives a long field; dateAdded likewise
		// stays 0 until set.
		send = 0;
		receive = 0;
	}

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getFirmUUID() {
		return firmUUID;
	}

	public void setFirmUUID(String firmUUID) {
		this.firmUUID = firmUUID;
	}

	public String getFirmName() {
		return firmName;
	}

	public void setFirmName(String firmName) {
		this.firmName = firmName;
	}

	public long getSend() {
		return send;
	}

	public void setSend(long send) {
		this.send = send;
	}

	public long getReceive() {
		return receive;
	}

	public void setReceive(long receive) {
		this.receive = receive;
	}

	public String getTransferFactory() {
		return transferFactory;
	}

	public void setTransferFactory(String transferFactory) {
		this.transferFactory = transferFactory;
	}

	public long getDateAdded() {
		return dateAdded;
	}

	public void setDateAdded(long dateAdded) {
		this.dateAdded = dateAdded;
	}

}
