/*
 * Single-method contract listing FriendDTO entries for a firm and type.
 */
package com.inet.xportal.module.web.api;

import com.inet.xportal.module.web.data.FriendDTO;

import java.util.List;

public interface MemberFriend {
	
	List<FriendDTO> members(String firm, String type);
}
