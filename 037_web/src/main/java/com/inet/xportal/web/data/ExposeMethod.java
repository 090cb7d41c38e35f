package com.inet.xportal.web.data;

import java.io.Serializable;

/**
 * A method of a data service exposed for discovery (remote calls): the service and its class, the
 * method and its return type, the role and permission it needs, whether everyone may call it, its
 * category, whether it inherits the page's security, and its callback. Two exposed methods are the
 * same when service and method are equal.
 */
public class ExposeMethod implements Serializable, Cloneable {
	private static final long serialVersionUID = 1L;

	private String service;
	private String serviceType;
	private String method;
	private String brief;
	private String dataType;
	private String role;
	private String permission;
	private boolean everyone;
	private String category;
	private boolean inherit;
	private int callback = -1;

	/**
	 * A copy of this exposed method (of the same class), so changing one leaves the other.
	 */
	@Override
	public ExposeMethod clone() {
		try {
			return (ExposeMethod) super.clone();
		} catch (CloneNotSupportedException ex) {
			throw new IllegalStateException(ex);
		}
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof ExposeMethod)) {
			return false;
		}
		ExposeMethod other = (ExposeMethod) obj;
		return String.valueOf(service).equals(String.valueOf(other.service))
				&& String.valueOf(method).equals(String.valueOf(other.method));
	}

	@Override
	public int hashCode() {
		return String.valueOf(service).hashCode() * 31 + String.valueOf(method).hashCode();
	}

	public String getService() {
		return service;
	}

	public void setService(String service) {
		this.service = service;
	}

	public String getServiceType() {
		return serviceType;
	}

	public void setServiceType(String serviceType) {
		this.serviceType = serviceType;
	}

	public String getMethod() {
		return method;
	}

	public void setMethod(String method) {
		this.method = method;
	}

	public String getBrief() {
		return brief;
	}

	public void setBrief(String brief) {
		this.brief = brief;
	}

	public String getDataType() {
		return dataType;
	}

	public void setDataType(String dataType) {
		this.dataType = dataType;
	}

	public String getRole() {
		return role;
	}

	public void setRole(String role) {
		this.role = role;
	}

	public String getPermission() {
		return permission;
	}

	public void setPermission(String permission) {
		this.permission = permission;
	}

	public boolean isEveryone() {
		return everyone;
	}

	public void setEveryone(boolean everyone) {
		this.everyone = everyone;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public boolean isInherit() {
		return inherit;
	}

	public void setInherit(boolean inherit) {
		this.inherit = inherit;
	}

	public int getCallback() {
		return callback;
	}

	public void setCallback(int callback) {
		this.callback = callback;
	}
}
