/*
 * Member search result with a fixed alias flag, made comparable so results sort alphabetically by
 * full name.
 */
package com.inet.xportal.calbuilder.data;

import com.inet.xportal.nosql.web.data.MemberDTO;

public class SearchMember extends MemberDTO implements Comparable<SearchMember>{

	private final boolean alias;
	
	public SearchMember(String username, String fullname, boolean alias){
		super(username, fullname);
		this.alias = alias;
	}

	public boolean isAlias() {
		return alias;
	}
	
	@Override
	public int compareTo(SearchMember member){
		// A null argument returns -1, placing this member before it.
		if(member == null){
			return -1;
		}
		return this.getFullname().compareTo(member.getFullname());
	}
}
