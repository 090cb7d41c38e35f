package com.inet.xportal.document.data;

/**
 * History item for version history
 * 
 *
 */
public class VersionItem {
	private String gridFsUUID;
	private long changedDate;
	private String byWhom;
	private String notes;

	/**
	 * Leaves all strings null and changedDate at zero.
	 */
	public VersionItem() {
	}

	/**
	 * Arguments are gridFsUUID, timestamp, user name and notes, in that order; all are stored as
	 * given without checks.
	 */
	public VersionItem(final String gridFsUUIDs, final long ts, final String uname, final String notess) {
		gridFsUUID = gridFsUUIDs;
		changedDate = ts;
		byWhom = uname;
		notes = notess;
	}

	public String getGridFsUUID() {
		return gridFsUUID;
	}

	public void setGridFsUUID(final String gridFsUUIDs) {
		gridFsUUID = gridFsUUIDs;
	}

	public long getChangedDate() {
		return changedDate;
	}

	public void setChangedDate(final long changedDates) {
		changedDate = changedDates;
	}

	public String getByWhom() {
		return byWhom;
	}

	public void setByWhom(final String byWhoms) {
		byWhom = byWhoms;
	}

	public String getNotes() {
		return notes;
	}

	public void setNotes(final String notess) {
		notes = notess;
	}

}
