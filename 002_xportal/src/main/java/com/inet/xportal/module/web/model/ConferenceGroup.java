/*
 * Plain mutable bean for one conference room; members starts as an empty ArrayList while the other
 * reference fields start null, and getters and setters read and replace fields without checks.
 */
package com.inet.xportal.module.web.model;

import com.inet.xportal.module.web.data.GroupMember;
import java.util.ArrayList;
import java.util.List;

/**
 * Conference room: its code, owner usercode and members; stopped is 0 while the room is open.
 */
public class ConferenceGroup {

	private String uuid;
	private String code;
	private String usercode;
	private String name;
	private boolean videomedia;
	private String fullname;
	/**
	 * Defaults to 0 and is not set at construction, unlike the time field of EventUpdateLog.
	 */
	private long startAt;
	/**
	 * An int rather than a boolean, defaulting to 0; the class gives no meaning to other values,
	 * so callers decide what non-zero means.
	 */
	private int stopped;
	private List<GroupMember> members = new ArrayList<>();

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getUsercode() {
		return usercode;
	}

	public void setUsercode(String usercode) {
		this.usercode = usercode;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isVideomedia() {
		return videomedia;
	}

	public void setVideomedia(boolean videomedia) {
		this.videomedia = videomedia;
	}

	public int getStopped() {
		return stopped;
	}

	public void setStopped(int stopped) {
		this.stopped = stopped;
	}

	/**
	 * Returns the stored list itself, so adding a member through it updates this room without a
	 * setter call.
	 */
	public List<GroupMember> getMembers() {
		return members;
	}

	public void setMembers(List<GroupMember> members) {
		this.members = members;
	}
	public String getFullname() {
		return fullname;
	}

	public void setFullname(String fullname) {
		this.fullname = fullname;
	}

	public long getStartAt() {
		return startAt;
	}

	public void setStartAt(long startAt) {
		this.startAt = startAt;
	}

}
