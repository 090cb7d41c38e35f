/*
 * One queued action for a firm on a machine, stored with a uuid, a command name, and creation and
 * process timestamps.
 */
package com.inet.xportal.module.web.model;

import com.inet.xportal.module.web.data.ActionStatus;

import java.util.Date;

public class ActionQueue {
	
	private String uuid;
	
	private String command;
	
	private String firmRefUUID;
	
	private String machine;
	
	private long created;
	
	/**
	 * Stays 0 until setProcess is called; the constructor sets it explicitly.
	 */
	private long process;
	
	/**
	 * A new entry defaults to the DEPLOY command and records the current time in epoch
	 * milliseconds as its creation time, so callers override only what differs.
	 */
	public ActionQueue() { 
		this.command = ActionStatus.DEPLOY.name();
		this.created = new Date().getTime();
		this.process = 0l;
	}
	
	public String getUuid() { return uuid; }

	public void setUuid(final String uuid) { this.uuid = uuid; }

	public String getCommand() { return command; }

	public void setCommand(final String command) { this.command = command; }

	public String getFirmRefUUID() { return firmRefUUID; }

	public void setFirmRefUUID(final String firmRefUUID) { this.firmRefUUID = firmRefUUID; }

	public String getMachine() { return machine; }

	public void setMachine(final String machine) { this.machine = machine; }

	public long getCreated() { return created; }

	public void setCreated(final long created) { this.created = created; }

	public long getProcess() { return process; }

	public void setProcess(final long process) { this.process = process; }
}
