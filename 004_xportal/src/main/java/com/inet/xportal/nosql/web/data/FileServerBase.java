/*
 * Extends MongoConfDTO with contentID and gridfsID, their udt counterparts, and the file path,
 * file name and wspath strings.
 */
package com.inet.xportal.nosql.web.data;

public class FileServerBase extends MongoConfDTO {

	private static final long serialVersionUID = 1709275745165522390L;
	private String contentID;
	private String gridfsID;
	private String udtcontentID;
	private String udtgridfsID;
	private String filePath;
	private String fileName;
	private String wspath;

	public String getContentID() {
		return contentID;
	}

	public void setContentID(String contentID) {
		this.contentID = contentID;
	}

	public String getGridfsID() {
		return gridfsID;
	}

	public void setGridfsID(String gridfsID) {
		this.gridfsID = gridfsID;
	}

	public String getUdtcontentID() {
		return udtcontentID;
	}

	public void setUdtcontentID(String udtcontentID) {
		this.udtcontentID = udtcontentID;
	}

	public String getUdtgridfsID() {
		return udtgridfsID;
	}

	public void setUdtgridfsID(String udtgridfsID) {
		this.udtgridfsID = udtgridfsID;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getWspath() {
		return wspath;
	}

	public void setWspath(String wspath) {
		this.wspath = wspath;
	}

	/**
	 * Copies all seven fields declared here, plus the inherited config, replication and magic
	 * values. Nulls are copied too, so the target ends up mirroring the source. A null server
	 * throws NullPointerException.
	 */
	public void copy(FileServerBase server) {
		setContentID(server.getContentID());
		setUdtcontentID(server.getUdtcontentID());
		setFileName(server.getFileName());
		setFilePath(server.getFilePath());
		setGridfsID(server.getGridfsID());
		setUdtgridfsID(server.getUdtgridfsID());
		setConfig(server.getConfig());
		setReplication(server.getReplication());
		setMagic(server.getMagic());
		setWspath(server.getWspath());
	}

}
