/*
 * Holds a domain and a list of module names, both fixed at construction and exposed only through
 * getters.
 */
package com.inet.xportal.web.message;

import java.io.Serializable;
import java.util.List;

public class StaticDeployMessage implements Serializable {

	private static final long serialVersionUID = 6388546034365457752L;

	private final String domain;
	private final List<String> modules;

	/**
	 * @return the domain
	 */
	public String getDomain() {
		return domain;
	}

	/**
	 * @return the modules
	 */
	public List<String> getModules() {
		return modules;
	}

	public StaticDeployMessage(String domain, List<String> modules) {
		this.domain = domain;
		// Stored by reference, so later changes to the caller's list show in getModules.
		this.modules = modules;
	}
}
