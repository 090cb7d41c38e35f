package com.inet.xportal.nosql.web.data;

import com.inet.xportal.web.data.UUIDMessage;

/**
 * Message carrying a redirect from one path to another
 */
public class RedirectMessage extends UUIDMessage {

	private static final long serialVersionUID = -7454424209679329208L;

	private final String frompath;
	private final String topath;

	/**
	 * @param uuid
	 *            String
	 * @param name
	 *            String
	 * @param frompath
	 *            String
	 * @param topath
	 *            String
	 */
	public RedirectMessage(String uuid, String name, String frompath,
			String topath) {
		super(uuid, name);
		this.frompath = frompath;
		this.topath = topath;
	}

	public String getFrompath() {
		return frompath;
	}

	public String getTopath() {
		return topath;
	}

}
