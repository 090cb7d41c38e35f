/*
 * Builds the account form of a user either from the profile model or straight from an LDAP
 * account.
 */
package com.inet.xportal.ldap.web.data;

import com.inet.lotus.account.ldap.LdapAccount;
import com.inet.xportal.common.profile.BaseAccountDTO;

public class LdapAccountDTO extends BaseAccountDTO {
	
	public LdapAccountDTO() {
		
	}
	
	/**
	 * Copies the shared profile fields, including address, organisation, title and phone; group
	 * and the mail settings stay out.
	 */
	public LdapAccountDTO(LDAPUserModel user) {
		setAddress(user.getAddress());
		setBirthday(user.getBirthday());
		setCity(user.getCity());
		setCode(user.getCode());
		setCountry(user.getCountry());
		setEmail(user.getEmail());
		setFname(user.getFname());
		setLanguage(user.getLanguage());
		setLname(user.getLname());
		setMname(user.getMname());
		setOrganization(user.getOrganization());
		setPhone(user.getPhone());
		setPostalCode(user.getPostalCode());
		setSex(user.getSex());
		setState(user.getState());
		setTimezone(user.getTimezone());
		setTitle(user.getTitle());
		setUsername(user.getUsername());
	}
	
	/**
	 * Same name mapping as the model: LDAP first name goes to lname, last name to fname, and a
	 * null birthday becomes 0. Address, organisation, title and phone are not set here.
	 */
	public LdapAccountDTO(LdapAccount user) {
		setUsername(user.getName());
		setLname(user.getFirstName());
		setFname(user.getLastName());
		setSex(user.getGender());
		setMname(user.getMiddleName());
		setEmail(user.getEmail());
		setBirthday(user.getBirthday() != null ? user.getBirthday().getTime() : 0l);
		setCity(user.getCity());
		setCode(user.getCode());
		setCountry(user.getCountry());
		setLanguage(user.getLanguage());
		setPostalCode(user.getPostalCode());
		setState(user.getState());
		setTimezone(user.getTimeZone());
	}
}
