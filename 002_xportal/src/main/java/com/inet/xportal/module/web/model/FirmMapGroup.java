/*
 * Plain mutable bean for one membership record; its six string fields start null and are read and
 * replaced without validation.
 */
package com.inet.xportal.module.web.model;

/**
 * Membership of a user in a firm role group.
 */
public class FirmMapGroup {

	private String uuid;
	private String organId;
	private String prefix;
	/**
	 * Both group and codeGroup are kept, and the bean does not check that they refer to the same
	 * group; keeping them consistent is up to the caller.
	 */
	private String group;
	private String codeGroup;
	private String username;

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getOrganId() {
		return organId;
	}

	public void setOrganId(String organId) {
		this.organId = organId;
	}

	public String getPrefix() {
		return prefix;
	}

	public void setPrefix(String prefix) {
		this.prefix = prefix;
	}

	public String getGroup() {
		return group;
	}

	public void setGroup(String group) {
		this.group = group;
	}

	public String getCodeGroup() {
		return codeGroup;
	}

	public void setCodeGroup(String codeGroup) {
		this.codeGroup = codeGroup;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

}
