/*
 * Carries a mail domain's name, description and alias, mailbox and quota limits between the LDAP
 * domain object and the web layer, copying in through the constructor and back out through
 * getLdapMailDomain.
 */
package com.inet.xportal.ldap.web.data;

import com.inet.lotus.mail.domain.ldap.LdapMailDomain;

public class LDAPDomainDTO {

	private String description;
	
	private String name;
	
	private String maxAlias;

    private String maxMail;

    private String maxQuota;

	public LDAPDomainDTO() {
		
	}
	
	/**
	 * Copies each field from the domain, taking the name from its domain name.
	 */
	public LDAPDomainDTO(LdapMailDomain domain) {
		this.description = domain.getDescription();
		this.name = domain.getDomainName();
		this.maxAlias = domain.getMaxAlias();
		this.maxMail = domain.getMaxMail();
		this.maxQuota = domain.getMaxQuota();
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getMaxAlias() {
		return maxAlias;
	}

	public void setMaxAlias(String maxAlias) {
		this.maxAlias = maxAlias;
	}

	public String getMaxMail() {
		return maxMail;
	}

	public void setMaxMail(String maxMail) {
		this.maxMail = maxMail;
	}

	public String getMaxQuota() {
		return maxQuota;
	}

	public void setMaxQuota(String maxQuota) {
		this.maxQuota = maxQuota;
	}
	
	/**
	 * Builds a new domain on each call, always marked active and admin-editable whatever the
	 * source domain held, so these two flags are never carried through this object.
	 */
	public LdapMailDomain getLdapMailDomain() {
		LdapMailDomain domain = new LdapMailDomain();
		domain.setAccountActive(true);
		domain.setAdminEdit(true);
		domain.setDescription(description);
		domain.setDomainName(name);
		domain.setMaxAlias(maxAlias);
		domain.setMaxMail(maxMail);
		domain.setMaxQuota(maxQuota);
		
		return domain;
	}
	
}
