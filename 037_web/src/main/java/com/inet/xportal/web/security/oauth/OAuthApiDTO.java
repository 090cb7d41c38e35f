/*
 * Serializable description of an exposed API endpoint: path, service, query text, description,
 * allowed roles, response type, array flag, content types and HTTP method. All fields are final
 * and are set by the full constructor, and the two shorter constructors delegate to it with
 * defaults.
 */
package com.inet.xportal.web.security.oauth;

import java.io.Serializable;

import net.sf.json.JSONObject;

public class OAuthApiDTO implements Serializable {

	private static final long serialVersionUID = 8797850079758043402L;

	private final String path;

	private final String service;

	private final String sql;

	private final String description;

	private final String[] role;

	private final Class<?> responseClzz;

	private final boolean array;

	private final String consumes;

	private final String produces;

	private final String method;

	public OAuthApiDTO(String _path, String _service, String[] _role, String _consumes, String _produces,
			String _method) {
		// Reuses _service as the sql value, and sets an empty description, a JSONObject response
		// type and array false.
		this(_path, _service, _service, "", _role, JSONObject.class, false, _consumes, _produces, _method);
	}

	public OAuthApiDTO(String _path, String _service, String _description, String[] _role, String _consumes,
			String _produces, String _method) {
		// Uses the same defaults as the shorter constructor, but keeps the given description
		// instead of an empty one.
		this(_path, _service, _service, _description, _role, JSONObject.class, false, _consumes, _produces, _method);
	}

	public String getPath() {
		return path;
	}

	public String getService() {
		return service;
	}

	public String getSql() {
		return sql;
	}

	public String getDescription() {
		return description;
	}

	/**
	 * Returns the stored array itself, so changes made by a caller are seen by every later reader.
	 */
	public String[] getRole() {
		return role;
	}

	public Class<?> getResponseClzz() {
		return responseClzz;
	}

	public boolean isArray() {
		return array;
	}

	public String getConsumes() {
		return consumes;
	}

	public String getProduces() {
		return produces;
	}

	public String getMethod() {
		return method;
	}

	public OAuthApiDTO(String path, String service, String sql, String description, String[] role,
			Class<?> responseClzz, boolean array, String consumes, String produces, String method) {
		super();
		this.path = path;
		this.service = service;
		this.sql = sql;
		this.description = description;
		this.role = role;
		this.responseClzz = responseClzz;
		this.array = array;
		this.consumes = consumes;
		this.produces = produces;
		this.method = method;
	}

}
