package com.inet.xportal.calendar.data;

import org.apache.shiro.util.StringUtils;

/**
 * Mutable attendee record. Defaults: rsvp 'Y', partstat the name of NEEDS_ACTION, sequence 0, and
 * null for every other field.
 */
public class CalAttendee {
	
	private String cn;
	private String emailAddress;
	private String scheduleStatus;
	private String cuType;
	private String language;
	private String delegatedFrom;
	private String delegatedTo;
	private String dir;
	private String member;
	private String sentBy;
	/**
	 * A char rather than a boolean, so callers compare it with 'Y' and not with true.
	 */
	private char rsvp = 'Y';
	private String role;
	/**
	 * Holds the enum constant's name (the text "NEEDS_ACTION"), not its int code from
	 * getPartstat().
	 */
	private String partstat=PartStat.NEEDS_ACTION.name();
	private String uri;
	private int sequence;
	private String dtstamp;
	
	
	
	public String getScheduleStatus() {
		return scheduleStatus;
	}
	public void setScheduleStatus(String scheduleStatus){
		this.scheduleStatus=scheduleStatus;
	}
	/**
	 * @return the cn
	 */
	public String getCn() {
		return this.cn;
	}
	/**
	 * @param cn the cn to set
	 */
	public void setCn(String cn) {
		this.cn = cn;
	}
	/**
	 * @return the emailAddress
	 */
	public String getEmailAddress() {
		return this.emailAddress;
	}
	/**
	 * @param emailAddress the emailAddress to set
	 */
	public void setEmailAddress(String emailAddress) {
		this.emailAddress = emailAddress;
	}
	/**
	 * @return the cuType
	 */
	public String getCuType() {
		return this.cuType;
	}
	/**
	 * @param cuType the cuType to set
	 */
	public void setCuType(String cuType) {
		this.cuType = cuType;
	}
	/**
	 * @return the language
	 */
	public String getLanguage() {
		return this.language;
	}
	/**
	 * @param language the language to set
	 */
	public void setLanguage(String language) {
		this.language = language;
	}
	/**
	 * @return the delegatedFrom
	 */
	public String getDelegatedFrom() {
		return this.delegatedFrom;
	}
	/**
	 * @param delegatedFrom the delegatedFrom to set
	 */
	public void setDelegatedFrom(String delegatedFrom) {
		this.delegatedFrom = delegatedFrom;
	}
	/**
	 * @return the delegatedTo
	 */
	public String getDelegatedTo() {
		return this.delegatedTo;
	}
	/**
	 * @param delegatedTo the delegatedTo to set
	 */
	public void setDelegatedTo(String delegatedTo) {
		this.delegatedTo = delegatedTo;
	}
	/**
	 * @return the dir
	 */
	public String getDir() {
		return this.dir;
	}
	/**
	 * @param dir the dir to set
	 */
	public void setDir(String dir) {
		this.dir = dir;
	}
	/**
	 * @return the member
	 */
	public String getMember() {
		return this.member;
	}
	/**
	 * @param member the member to set
	 */
	public void setMember(String member) {
		this.member = member;
	}
	/**
	 * @return the sentBy
	 */
	public String getSentBy() {
		return this.sentBy;
	}
	/**
	 * @param sentBy the sentBy to set
	 */
	public void setSentBy(String sentBy) {
		this.sentBy = sentBy;
	}
	/**
	 * @return the rsvp
	 */
	public char getRsvp() {
		return this.rsvp;
	}
	/**
	 * @param rsvp the rsvp to set
	 */
	public void setRsvp(char rsvp) {
		this.rsvp = rsvp;
	}
	/**
	 * @return the role
	 */
	public String getRole() {
		return this.role;
	}
	/**
	 * @param role the role to set
	 */
	public void setRole(String role) {
		this.role = role;
	}
	/**
	 * @return the partstat
	 */
	public String getPartstat() {
		return this.partstat;
	}
	/**
	 * @param partstat the partstat to set
	 */
	public void setPartstat(String partstat) {
		this.partstat = partstat;
	}
	/**
	 * @return the uri
	 */
	public String getUri() {
		return this.uri;
	}
	/**
	 * @param uri the uri to set
	 */
	public void setUri(String uri) {
		this.uri = uri;
	}
	/**
	 * @return the sequence
	 */
	public int getSequence() {
		return this.sequence;
	}
	/**
	 * @param sequence the sequence to set
	 */
	public void setSequence(int sequence) {
		this.sequence = sequence;

	}
	/**
	 * @return the dtstamp
	 */
	public String getDtstamp() {
		return this.dtstamp;
	}
	/**
	 * @param dtstamp the dtstamp to set
	 */
	public void setDtstamp(String dtstamp) {
		this.dtstamp = dtstamp;
	}
	
	/**
	 * Identity is the email address alone. The comparison is case-sensitive, and all other fields
	 * are ignored. An attendee with a null or empty email is never equal to any object, itself
	 * included.
	 */
	@Override
	public boolean equals(Object o) {
		if (o == null || !StringUtils.hasLength(emailAddress)) {
			return false;
		} else if (o instanceof CalAttendee) {
			// The other attendee's email may be null, since equals(null) simply returns false.
			return emailAddress.equals(((CalAttendee) o).emailAddress);
		} else
			return false;
	}
	
	@Override
	public int hashCode() {
		return emailAddress == null ? 0 : emailAddress.hashCode();
	}
	
	



	
	
	
	

}
