/*
 * Metadata only: the jar bytes are not held here but are reached through contentID, while uuid
 * identifies this record itself. The MIME type is kept exactly as given.
 */
package com.inet.xportal.module.web.hotdeploy;

/**
 * Library jar stored in "cloudms-application-library"; contentID is the stored file id.
 */
public class LibraryModel {

	private String uuid;
	private String name;
	private String contentID;
	private String mimeType;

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

	public String getContentID() {
		return contentID;
	}

	public void setContentID(String contentID) {
		this.contentID = contentID;
	}

	public String getMimeType() {
		return mimeType;
	}

	public void setMimeType(String mimeType) {
		this.mimeType = mimeType;
	}

}
