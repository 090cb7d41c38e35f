package com.inet.xportal.web.data;

import java.io.Serializable;

/**
 * A stored upload as answered to the client: its id, file name, media type and size in bytes.
 */
public class FileUploadDTO implements Serializable {
	private static final long serialVersionUID = 1L;

	private String uuid;
	private String name;
	private String mimetype;
	private long filesize;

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

	public String getMimetype() {
		return mimetype;
	}

	public void setMimetype(String mimetype) {
		this.mimetype = mimetype;
	}

	public long getFilesize() {
		return filesize;
	}

	public void setFilesize(long filesize) {
		this.filesize = filesize;
	}
}
