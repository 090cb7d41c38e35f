package com.inet.xportal.nosql.web.data;

import com.inet.xportal.common.profile.BaseUserModel;

import java.util.List;

/**
 * DTO object to connect user basic and detailed profile attributes
 */
public class UserProfileDTO {

	private final BaseUserModel user;
	private final List<PairValueGroup> attributes;

	/**
	 * Construct with basic user and profile attributes
	 * 
	 * @param user
	 *            BaseUserModel
	 * @param attributes
	 *            List
	 */
	public UserProfileDTO(BaseUserModel user, List<PairValueGroup> attributes) {
		this.user = user;
		this.attributes = attributes;
	}

	public BaseUserModel getUser() {
		return user;
	}

	public List<PairValueGroup> getAttributes() {
		return attributes;
	}

}
