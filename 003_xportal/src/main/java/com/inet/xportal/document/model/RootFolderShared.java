package com.inet.xportal.document.model;

/**
 * Record of "docx-rootshared-folder": the top-most folder of an owner that is shared, with the
 * parent it sits under.
 */
public class RootFolderShared {
	private String uuid;
	private String owner;
	private String folderID;
	private String parentID;

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getOwner() {
		return owner;
	}

	public void setOwner(String owner) {
		this.owner = owner;
	}

	public String getFolderID() {
		return folderID;
	}

	public void setFolderID(String folderID) {
		this.folderID = folderID;
	}

	public String getParentID() {
		return parentID;
	}

	public void setParentID(String parentID) {
		this.parentID = parentID;
	}
}
