/*
 * Records one member of a conference: identity fields, session and peer identifiers, a joined
 * flag, three timestamps and a message. Equality and hashing use only username, so members that
 * differ in every other field still compare equal and collapse into one entry as hash set elements
 * or map keys.
 */
package com.inet.xportal.nosql.web.data;

public class ConferenceMember {
	private String username;
	private String fullname;
	private String organId;
	/**
	 * Session, peer and message start as empty strings, while username, fullname and organId start
	 * as null. The joined flag starts false and the three long times start at 0.
	 */
	private String sessionID = "";
	private String peerJid = "";
	private boolean joined = false;
	private long timeJoin = 0;
	private long timeLeft = 0;
	private long timereg = 0;
	private String message = "";

	public ConferenceMember() {
		super();
	}

	public ConferenceMember(String username) {
		super();
		this.username = username;
	}

	/**
	 * The hash is 31 plus the username's hash, or 31 for a null username, which stays consistent
	 * with equals.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((username == null) ? 0 : username.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Because exact classes are compared, a subclass instance never equals a ConferenceMember,
		// even with the same username.
		if (getClass() != obj.getClass())
			return false;
		ConferenceMember other = (ConferenceMember) obj;
		if (username == null) {
			if (other.username != null)
				return false;
		} else if (!username.equals(other.username))
			return false;
		return true;
	}

	public String getUsername() {
		return username;
	}

	public String getFullname() {
		return fullname;
	}

	public String getOrganId() {
		return organId;
	}

	public String getSessionID() {
		return sessionID;
	}

	public String getPeerJid() {
		return peerJid;
	}

	public boolean isJoined() {
		return joined;
	}

	public long getTimeJoin() {
		return timeJoin;
	}

	public long getTimeLeft() {
		return timeLeft;
	}

	public long getTimereg() {
		return timereg;
	}

	public String getMessage() {
		return message;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public void setFullname(String fullname) {
		this.fullname = fullname;
	}

	public void setOrganId(String organId) {
		this.organId = organId;
	}

	public void setSessionID(String sessionID) {
		this.sessionID = sessionID;
	}

	public void setPeerJid(String peerJid) {
		this.peerJid = peerJid;
	}

	public void setJoined(boolean joined) {
		this.joined = joined;
	}

	public void setTimeJoin(long timeJoin) {
		this.timeJoin = timeJoin;
	}

	public void setTimeLeft(long timeLeft) {
		this.timeLeft = timeLeft;
	}

	public void setTimereg(long timereg) {
		this.timereg = timereg;
	}

	public void setMessage(String message) {
		this.message = message;
	}

}
