/*
 * One entry of a document's version history: a storage id, a change time kept as a long, the user
 * name and free-text notes.
 */
package com.inet.xportal.document.data;

/**
 * History item for version history
 * 
 *
 */
public class VersionItem {
	private String gridFsUUID;
	/**
	 * Held as a long timestamp; the no-argument constructor leaves it 0 and leaves the three
	 * String fields null.
	 */
	private long changedDate;
	private String byWhom;
	private String notes;

	public VersionItem() {
	}

	public VersionItem(final String uuid, final long ts, final String uname, final String note) {
		gridFsUUID = uuid;
		changedDate = ts;
		byWhom = uname;
		notes = note;
	}

	public String getGridFsUUID() {
		return gridFsUUID;
	}

	public void setGridFsUUID(final String uuid) {
		gridFsUUID = uuid;
	}

	public long getChangedDate() {
		return changedDate;
	}

	public void setChangedDate(final long ts) {
		changedDate = ts;
	}

	public String getByWhom() {
		return byWhom;
	}

	public void setByWhom(final String uname) {
		byWhom = uname;
	}

	public String getNotes() {
		return notes;
	}

	public void setNotes(final String note) {
		notes = note;
	}

}
