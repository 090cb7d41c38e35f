package com.inet.xportal.nosql.web.data;

import java.util.List;

/**
 * Data transfer object pairing owners with their rights.
 */
public class RightDTO {

	private final String[] owner;
	private final List<String> rights;

	/**
	 * @param owner
	 *            String[]
	 * @param rights
	 *            List
	 */
	public RightDTO(String[] owner, List<String> rights) {
		this.owner = owner;
		this.rights = rights;
	}

	public String[] getOwner() {
		return owner;
	}

	public List<String> getRights() {
		return rights;
	}
}
