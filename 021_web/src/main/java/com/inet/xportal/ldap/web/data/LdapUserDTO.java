/*
 * Shapes an LDAP user or account for the client, adding a computed full name plus mail quota and
 * ticket fields.
 */
package com.inet.xportal.ldap.web.data;

import com.inet.lotus.account.ldap.LdapAccount;
import com.inet.lotus.org.permission.ldap.LdapUser;
import com.inet.xportal.common.profile.BaseUserDTO;
import com.inet.xportal.ldap.web.bo.BaseLdapService;

public class LdapUserDTO extends BaseUserDTO {

	public LdapUserDTO() {
		
	}
	
	/**
	 * The full name is built last because it reads fname, mname and lname back from the fields
	 * just set; the LDAP first name lands in lname.
	 */
	public LdapUserDTO(LdapUser user) {
		setEmail(user.getEmail());
		setUsername(user.getName());
		setLname(user.getFirstName());
		setFname(user.getLastName());
		setMname(user.getMiddleName());
		setTitle(user.getTitle());
		setPhone(user.getMobile());
		setGroup(user.getGroups());
		setFullname(BaseLdapService.getFullname(getFname(), getMname(), getLname()));
	}
	
	/**
	 * Unlike the LdapUser form, this one sets language but not title, phone or groups.
	 */
	public LdapUserDTO(LdapAccount user) {
		setEmail(user.getEmail());
		setLname(user.getFirstName());
		setFname(user.getLastName());
		setMname(user.getMiddleName());
		setUsername(user.getName());
		setLanguage(user.getLanguage());
		setFullname(BaseLdapService.getFullname(getFname(), getMname(), getLname()));
	}

	/**
	 * The quota of the user's mail box, and its password encrypted for the mail client.
	 */
	private String emailQuota;

	private String secureTicket;

	public String getEmailQuota() {
		return emailQuota;
	}

	public void setEmailQuota(String emailQuota) {
		this.emailQuota = emailQuota;
	}

	public String getSecureTicket() {
		return secureTicket;
	}

	public void setSecureTicket(String secureTicket) {
		this.secureTicket = secureTicket;
	}
}
