/*
 * Plain mutable bean for one registered server: a record ID, host name, port, path prefix and a
 * free-text status. Fields are stored as given. The port defaults to 0 and the strings to null,
 * and nothing checks the port range.
 */
package com.inet.xportal.module.web.model;

/**
 * Vert.x server registered with its host name, port and path prefix.
 */
public class VertxServer {

	private String uuid;
	private String name;
	private int port;
	private String prefix;
	private String status;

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

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public String getPrefix() {
		return prefix;
	}

	public void setPrefix(String prefix) {
		this.prefix = prefix;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

}
