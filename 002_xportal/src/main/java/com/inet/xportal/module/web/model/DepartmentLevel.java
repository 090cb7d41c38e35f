/*
 * Plain mutable bean for one department; members and policies start as empty ArrayLists, other
 * fields start null, and getters and setters pass fields through without checks.
 */
package com.inet.xportal.module.web.model;

import com.inet.xportal.module.web.data.RestrictValue;
import com.inet.xportal.nosql.web.data.MemberDTO;
import java.util.ArrayList;
import java.util.List;

/**
 * Department of an organization with its members and restriction policies.
 */
public class DepartmentLevel {

	private String uuid;
	private String organId;
	private String name;
	private String alias;
	/**
	 * Only an id string is held, so the bean cannot detect a missing parent or a cycle; a null
	 * value is accepted as is.
	 */
	private String parentID;
	private List<MemberDTO> members = new ArrayList<>();
	private List<RestrictValue> policies = new ArrayList<>();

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

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAlias() {
		return alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	public String getParentID() {
		return parentID;
	}

	public void setParentID(String parentID) {
		this.parentID = parentID;
	}

	/**
	 * Returns the stored list itself, so callers that add members change this department directly.
	 */
	public List<MemberDTO> getMembers() {
		return members;
	}

	public void setMembers(List<MemberDTO> members) {
		this.members = members;
	}

	public List<RestrictValue> getPolicies() {
		return policies;
	}

	public void setPolicies(List<RestrictValue> policies) {
		this.policies = policies;
	}

}
