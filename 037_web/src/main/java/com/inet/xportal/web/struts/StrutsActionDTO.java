package com.inet.xportal.web.struts;

import java.io.Serializable;

/**
 * StrutsActionDTO is used to collect all struts mapping definitions. The value
 * is consisted from namespace, action, class and result.
 */
public class StrutsActionDTO implements Serializable {

	private static final long serialVersionUID = 5143498987241337980L;
	private final String clazz;
	private final String namespace;
	private final String action;
	private final String location;
	private final String result;

	/**
	 * Create a new instanc of StrutsActionDTO
	 */
	public StrutsActionDTO() {
		// Every field becomes an empty string, never null.
		this("", "", "", "", "");
	}

	/**
	 * Create a new instance of StrutsActionDTO
	 *
	 * @param namespace
	 * @param action
	 * @param clazz
	 * @param location
	 * @param result
	 */
	public StrutsActionDTO(final String namespace, final String action, final String clazz, final String location,
			final String result) {
		this.namespace = namespace;
		this.action = action;
		this.clazz = clazz;
		this.location = location;
		this.result = result;
	}

	/**
	 *
	 * @return class name of this mapping
	 */
	public String getClazz() {
		return clazz;
	}

	/**
	 *
	 * @return namespace name of this mapping
	 */
	public String getNamespace() {
		return namespace;
	}

	/**
	 *
	 * @return an action name
	 */
	public String getAction() {
		return action;
	}

	/**
	 *
	 * @return file location
	 */
	public String getLocation() {
		return location;
	}

	/**
	 *
	 * @return result type
	 */
	public String getResult() {
		return result;
	}

	/**
	 *
	 * @return unique value is used a key
	 */
	public String getKey() {
		// The key is the action name alone. Two mappings with the same action name in different
		// namespaces therefore have the same key.
		return action;
	}

}
