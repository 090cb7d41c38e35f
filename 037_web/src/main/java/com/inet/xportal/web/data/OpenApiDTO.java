package com.inet.xportal.web.data;

/**
 * Describes one REST endpoint. Every field is final, but the contents of the roles array can still
 * change.
 */
public class OpenApiDTO {
	/** The name of the application. */
	private final String application;
	
	/** The name of the service. */
	private final String service;
	
	/** The method name of the rest endpiont. */
	private final String method;
	
	/** The roles of the rest endpoint. */
	private final String[] roles;
	
	/** The rest path to this endpoint. */
	private final String restPath;
	
	/** The method syntax. */
	private final String syntax;

	/**
	 * Create a new {@link OpenApiDTO} instance.
	 */
	public OpenApiDTO(String application, String service, String method, String[] roles, String restPath, String syntax) {
		this.application = application;
		this.service = service;
		this.method = method;
		// The roles array is kept by reference, not copied, so later edits by the caller show
		// through getRoles().
		this.roles = roles;
		this.restPath = restPath;
		this.syntax = syntax;
	}

	/**
	 * Get the name of the application.
	 * 
	 * @return The exact name of the application.
	 */
	public String getApplication() {
		return application;
	}

	/**
	 * Get the name of the service.
	 * 
	 * @return The exact name of the service.
	 */
	public String getService() {
		return service;
	}

	/**
	 * Get the name of the REST endpoint method name.
	 * 
	 * @return The method name of the endpoint.
	 */
	public String getMethod() {
		return method;
	}

	/**
	 * Get the roles of the REST endpoint.
	 * 
	 * @return The roles of the endpoint.
	 */
	public String[] getRoles() {
		// Returns the stored array itself, so changing its elements changes this instance.
		return roles;
	}

	/**
	 * Get the REST endpoint path to this endpoint.
	 * 
	 * @return The endpoint path.
	 */
	public String getRestPath() {
		return restPath;
	}

	/**
	 * Get the syntax of this method.
	 * 
	 * @return The full syntax.
	 */
	public String getSyntax() {
		return syntax;
	}
}
