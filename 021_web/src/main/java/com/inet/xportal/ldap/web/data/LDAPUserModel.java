/*
 * Extends the base user profile with mail settings and converts between it and the LDAP account,
 * user and mail account objects. A model is filled from an LdapAccount by the constructor, then
 * topped up by the two copyOthers overloads, and getLdapUser turns it back into an LdapUser.
 */
package com.inet.xportal.ldap.web.data;

import com.inet.lotus.account.ldap.LdapAccount;
import com.inet.lotus.mail.ldap.LdapMailAccount;
import com.inet.lotus.org.permission.ldap.LdapUser;
import com.inet.xportal.common.profile.BaseUserModel;

import org.apache.shiro.util.StringUtils;

public class LDAPUserModel extends BaseUserModel {

    /**
     * SMTP auth and the active flag start true and only change through the setters or copyOthers.
     */
    private boolean smtpAuth = true;

    private String quota;

    private boolean accountActive = true;


	public LDAPUserModel() {
	}

	/**
	 * The model keeps the LDAP first name in lname and the last name in fname, and getLdapUser
	 * maps them back the same way; a null birthday becomes 0.
	 */
	public LDAPUserModel(LdapAccount user) {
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

	public LdapUser getLdapUser() {
		LdapUser user = new LdapUser();
		user.setEmail(getEmail());
		user.setFirstName(getLname());
		user.setGroups(getGroup());
		user.setLastName(getFname());
		user.setMiddleName(getMname());
		user.setTitle(getTitle());
		user.setName(getUsername());
		user.setFullName(getFullname());
		user.setMobile(getPhone());

		return user;
	}

	public void copyOthers(LdapUser user) {
		setGroup(user.getGroups());
		setTitle(user.getTitle());
		// Mobile wins over home phone; if both are empty the phone already set is kept.
		if (StringUtils.hasLength(user.getMobile())) {
			setPhone(user.getMobile());
		} else if (StringUtils.hasLength(user.getHomePhone())) {
			setPhone(user.getHomePhone());
		}
	}

	public void copyOthers(LdapMailAccount account) {
		setForward(account.getForwardAddress());
		setQuota(account.getQuota());
		setSmtpAuth(account.isSmtpAuth());
		setAccountActive(account.isAccountActive());
	}

	public boolean isSmtpAuth() {
        return smtpAuth;
    }

    public void setSmtpAuth(boolean smtpAuth) {
        this.smtpAuth = smtpAuth;
    }

    public String getQuota() {
        return quota;
    }

    public void setQuota(String quota) {
        this.quota = quota;
    }

    public boolean isAccountActive() {
        return accountActive;
    }

    public void setAccountActive(boolean accountActive) {
        this.accountActive = accountActive;
    }
}
