package com.inet.xportal.web.swagger;

import java.io.Serializable;

/**
 * A parameter of an OpenAPI operation: its name, type, location ("path", "header" or "formData"),
 * whether it is required, and its description. Two parameters are the same parameter when their
 * names are equal.
 */
public class SwaggerParam implements Serializable {
	private static final long serialVersionUID = 1L;

	private String name;
	private String type;
	private String in;
	private boolean required;
	private String description;

	public SwaggerParam() {
	}

	/**
	 * An optional form parameter of the given type.
	 */
	public SwaggerParam(String name, String type) {
		this(name, type, "formData", false, null);
	}

	public SwaggerParam(String name, String type, String in, boolean required, String description) {
		this.name = name;
		this.type = type;
		this.in = in;
		this.required = required;
		this.description = description;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getIn() {
		return in;
	}

	public void setIn(String in) {
		this.in = in;
	}

	public boolean isRequired() {
		return required;
	}

	public void setRequired(boolean required) {
		this.required = required;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof SwaggerParam && name != null && name.equals(((SwaggerParam) obj).name);
	}

	@Override
	public int hashCode() {
		return name == null ? 0 : name.hashCode();
	}
}
