package com.inet.xportal.web.model;

/**
 * The request of a download written straight to the HTTP response: the file name, and the content
 * type and disposition sent with it.
 */
public class BaseHttpResponseModel extends BaseRequestModel {
	private String fileName;
	private String contentType;
	private String contentDispostion;

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getContentType() {
		return contentType;
	}

	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

	public String getContentDispostion() {
		return contentDispostion;
	}

	public void setContentDispostion(String contentDispostion) {
		this.contentDispostion = contentDispostion;
	}
}
