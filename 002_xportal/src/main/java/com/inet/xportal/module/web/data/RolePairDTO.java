/*
 * An application and role pair with a free description. Equality and hash use only the application
 * and role, so two pairs that differ just in description count as one entry in a set.
 */
package com.inet.xportal.module.web.data;

/**
 * Role of an application granted by a role group. Equal when application and role are.
 */
public class RolePairDTO {

	private String appname;
	private String role;
	private String description;

	public String getAppname() {
		return appname;
	}

	public void setAppname(String appname) {
		this.appname = appname;
	}

	public String getRole() {
		return role;
	}

	public void setRole(String role) {
		this.role = role;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null || getClass() != obj.getClass())
			return false;
		RolePairDTO other = (RolePairDTO) obj;
		// Objects.equals lets null names match null names, so two pairs missing both names are
		// equal.
		return java.util.Objects.equals(appname, other.appname) && java.util.Objects.equals(role, other.role);
	}

	@Override
	public int hashCode() {
		return java.util.Objects.hash(appname, role);
	}

}
