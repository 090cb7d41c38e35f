/*
 * Links an organization id and a role string to a list of MemberDTO entries. The list starts empty
 * and getMembers returns that same list, so members can be added in place, while setMembers
 * replaces the reference with the list given, with no copy.
 */
package com.inet.xportal.module.web.model;

import com.inet.xportal.nosql.web.data.MemberDTO;
import java.util.ArrayList;
import java.util.List;

/**
 * Members of a notification role of an organization.
 */
public class NotifyDefRole {

	private String uuid;
	private String organId;
	private String glbrole;
	private List<MemberDTO> members = new ArrayList<>();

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

	public String getGlbrole() {
		return glbrole;
	}

	public void setGlbrole(String glbrole) {
		this.glbrole = glbrole;
	}

	public List<MemberDTO> getMembers() {
		return members;
	}

	public void setMembers(List<MemberDTO> members) {
		this.members = members;
	}

}
