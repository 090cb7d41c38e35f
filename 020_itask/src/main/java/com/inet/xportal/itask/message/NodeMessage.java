/*
 * Holds the details of one task event: department, request id, additional id, action name, a task
 * history entry and a task note. Every field starts null and is set only through its setter, with
 * no checks. History and note are kept by reference, so changing the returned object changes the
 * message.
 */
package com.inet.xportal.itask.message;

import com.inet.xportal.itask.data.TaskNote;
import com.inet.xportal.itask.model.TaskHistory;
import com.inet.xportal.web.event.EventMessage;

public class NodeMessage implements EventMessage {
	private static final long serialVersionUID = 6962707456443572537L;
	private String department;
	private String requestID;
	private String additionalID;
	private String action;
	private TaskHistory history;
	private TaskNote note;
	
	public String getDepartment() {
		return department;
	}

	public void setDepartment(String department) {
		this.department = department;
	}

	public String getRequestID() {
		return requestID;
	}

	public void setRequestID(String requestID) {
		this.requestID = requestID;
	}

	public String getAdditionalID() {
		return additionalID;
	}

	public void setAdditionalID(String additionalID) {
		this.additionalID = additionalID;
	}

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public TaskHistory getHistory() {
		return history;
	}

	public void setHistory(TaskHistory history) {
		this.history = history;
	}

	public TaskNote getNote() {
		return note;
	}

	public void setNote(TaskNote note) {
		this.note = note;
	}

}
