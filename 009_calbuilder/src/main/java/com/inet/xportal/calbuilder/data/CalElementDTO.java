/*
 * Calendar element that also carries a member list, set and read through setAlias and getAlias
 * alongside the inherited element fields.
 */
package com.inet.xportal.calbuilder.data;

import com.inet.xportal.calbuilder.model.CalElement;
import com.inet.xportal.nosql.web.data.MemberDTO;

import java.util.List;

public class CalElementDTO extends CalElement {

	private List<MemberDTO> alias;

	public List<MemberDTO> getAlias() {
		return alias;
	}

	public void setAlias(List<MemberDTO> alias) {
		this.alias = alias;
	}
	
	
}
