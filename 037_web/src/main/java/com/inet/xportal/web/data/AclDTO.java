/*
 * Holds one access-control entry that ties a role to a module and a function, with a readable
 * description. It is immutable and serializable.
 */
package com.inet.xportal.web.data;

import java.io.Serializable;

import org.apache.shiro.util.StringUtils;

public class AclDTO implements Serializable {
	private static final long serialVersionUID = 6481052035309091262L;

	private final String role;
	private final String desc;
	private final String module;
	private final String function;

	public AclDTO(String role, String module, String function, String desc) {
		this.role = role;
		// Shiro's hasLength is false for null or empty text, so the role stands in for the
		// description; for example, desc "" with role "admin" gives getDesc() "admin".
		this.desc = StringUtils.hasLength(desc) ? desc : role;
		this.module = module;
		this.function = function;
	}

	public String getRole() {
		return role;
	}

	public String getModule() {
		return module;
	}

	public String getFunction() {
		return function;
	}

	public String getDesc() {
		return desc;
	}
}
