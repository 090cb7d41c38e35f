package com.inet.xportal.web.model;

import com.inet.xportal.web.annotation.XPortalModel;

/**
 * The request of a file view: the data service that serves the file, the file id and the
 * access token. Its pages answer with the "stream" result, which sends the action's inputStream.
 */
@XPortalModel(name = "cloudfileview", result = "stream")
public class CloudFileViewModel extends BaseRequestModel {
	private String service;
	private String id;
	private String token;

	public String getService() {
		return service;
	}

	public void setService(String service) {
		this.service = service;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}
}
