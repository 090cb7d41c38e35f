/*
 * Mutable bean for one stored folder: its identity and name, its parent by ID, owner and creator
 * IDs with display names, and a permission list. Getters return fields as stored and setters
 * replace them without checks.
 */
package com.inet.xportal.document.model;

import com.inet.xportal.document.data.RightObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Folder record of "docx-folder". Company folders hold FolderType.COMPANY in owner; top-level
 * folders hold ROOT (or COMPANY) in parentID.
 */
public class FolderDocument {
	private String uuid;
	private String name;
	private String parentID;
	private String owner;
	private String ownerName;
	private String creator;
	private String creatorName;
	/**
	 * Starts empty, and getPermissions returns this same list. Because RightObject compares only
	 * codes, contains, indexOf or remove on it match an entry by code regardless of its right.
	 */
	private List<RightObject> permissions = new ArrayList<RightObject>();

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getParentID() {
		return parentID;
	}

	public void setParentID(String parentID) {
		this.parentID = parentID;
	}

	public String getOwner() {
		return owner;
	}

	public void setOwner(String owner) {
		this.owner = owner;
	}

	public String getOwnerName() {
		return ownerName;
	}

	public void setOwnerName(String ownerName) {
		this.ownerName = ownerName;
	}

	public String getCreator() {
		return creator;
	}

	public void setCreator(String creator) {
		this.creator = creator;
	}

	public String getCreatorName() {
		return creatorName;
	}

	public void setCreatorName(String creatorName) {
		this.creatorName = creatorName;
	}

	public List<RightObject> getPermissions() {
		return permissions;
	}

	public void setPermissions(List<RightObject> permissions) {
		this.permissions = permissions;
	}
}
