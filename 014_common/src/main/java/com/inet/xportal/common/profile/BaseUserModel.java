package com.inet.xportal.common.profile;

import java.util.ArrayList;
import java.util.List;

/**
 * The user of a user-profile backend: the account profile with the user's groups and brief.
 */
public class BaseUserModel extends BaseAccountDTO {
	private static final long serialVersionUID = 1L;

	private List<String> group = new ArrayList<>();
	private String brief;

	/**
	 * Takes over the profile of the other account, and its groups and brief when it is a user.
	 */
	@Override
	public void copy(BaseAccountDTO other) {
		super.copy(other);
		if (other instanceof BaseUserModel) {
			setGroup(((BaseUserModel) other).getGroup());
			setBrief(((BaseUserModel) other).getBrief());
		}
	}

	public List<String> getGroup() {
		return group;
	}

	public void setGroup(List<String> group) {
		this.group = group;
	}

	public String getBrief() {
		return brief;
	}

	public void setBrief(String brief) {
		this.brief = brief;
	}
}
