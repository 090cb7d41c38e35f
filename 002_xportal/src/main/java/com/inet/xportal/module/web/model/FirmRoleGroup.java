/*
 * Plain mutable bean for one role group; acls starts as an empty ArrayList, other fields start
 * null or false, and getters and setters pass values through without checks.
 */
package com.inet.xportal.module.web.model;

import com.inet.xportal.module.web.data.RolePairDTO;
import java.util.ArrayList;
import java.util.List;

/**
 * Role group of a firm with the application roles it grants.
 */
public class FirmRoleGroup {

	private String uuid;
	private String organId;
	private String prefix;
	private String name;
	private String description;
	private String codeGroup;
	/**
	 * Defaults to false; the bean only stores the flag and has no code that blocks changes when it
	 * is true.
	 */
	private boolean system;
	private List<RolePairDTO> acls = new ArrayList<>();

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

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getCodeGroup() {
		return codeGroup;
	}

	public void setCodeGroup(String codeGroup) {
		this.codeGroup = codeGroup;
	}

	public boolean isSystem() {
		return system;
	}

	public void setSystem(boolean system) {
		this.system = system;
	}

	/**
	 * Returns the stored list itself, so role pairs added through it become part of this group
	 * without calling setAcls.
	 */
	public List<RolePairDTO> getAcls() {
		return acls;
	}

	public void setAcls(List<RolePairDTO> acls) {
		this.acls = acls;
	}

}
