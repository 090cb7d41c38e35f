package com.inet.xportal.calbuilder.data;

/**
 * One attendee of a schedule entry: a user (username, fullname), an alias (department or firm group) of an organization, or a whole organization; role is an AttendeeRole name, state a PartStat name (or RE-BUILD for an alias to expand again), notes what the attendee added to the answer.
 */
public class AttendeeDTO implements java.io.Serializable {

	private String organId;
	private String organName;
	private String alias;
	private String username;
	private String fullname;
	private String role;
	private String state;
	private String notes;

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

	public String getAlias() {
		return alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getFullname() {
		return fullname;
	}

	public void setFullname(String fullname) {
		this.fullname = fullname;
	}

	public String getRole() {
		return role;
	}

	public void setRole(String role) {
		this.role = role;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getNotes() {
		return notes;
	}

	public void setNotes(String notes) {
		this.notes = notes;
	}

}
