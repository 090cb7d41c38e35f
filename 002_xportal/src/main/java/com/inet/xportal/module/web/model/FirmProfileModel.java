/*
 * A firm's site profile extended with registration, activation and expiry times, the remaining
 * amount, feature flags, a load balancer id and a status string. It is registered as model
 * cloudfirmprofilemodel and implements CaptchaMarkerModel. The two copy methods pull values from a
 * plain SiteDataModel, copyFromSite for a full copy and updateFromSite for a narrower one.
 */
package com.inet.xportal.module.web.model;

import com.inet.xportal.module.web.data.FirmStatus;
import com.inet.xportal.nosql.web.model.SiteDataModel;
import com.inet.xportal.web.annotation.XPortalModel;
import com.inet.xportal.web.model.CaptchaMarkerModel;

@XPortalModel(name= "cloudfirmprofilemodel", result="json-xstream")
public class FirmProfileModel extends SiteDataModel implements CaptchaMarkerModel {
	private static final long serialVersionUID = -773353682742816054L;
	
	/**
	 * The three date fields are long values that start at 0.
	 */
	private long registeredDate;
	
	private long activedDate;
	
	private long expiredDate;
	
	private float amountRemain;
	
	private boolean dbmerged;
	
	private boolean emailEnabled;
	
	private boolean payRequired;
	
	/**
	 * Unlike the other fields, this one has no constructor default and stays null until set.
	 */
	private String loadBalancerID;
	
	private boolean orgshared;
	
	private String status;

	/**
	 * Everything starts off or zero except payRequired, which starts true, and status, which
	 * starts as the CREATED name.
	 */
	public FirmProfileModel() { 
		this.registeredDate = 0l;
		this.activedDate = 0l;
		this.expiredDate = 0l;
		this.amountRemain = 0f;
		this.dbmerged = false;
		this.emailEnabled = false;
		this.payRequired = true;
		this.orgshared = false;
		this.status = FirmStatus.CREATED.name();
	}
	
	public long getRegisteredDate() { return registeredDate; }

	public void setRegisteredDate(final long registeredDate) { this.registeredDate = registeredDate; }

	public long getActivedDate() { return activedDate; }

	public void setActivedDate(final long activedDate) { this.activedDate = activedDate; }

	public long getExpiredDate() { return expiredDate; }

	public void setExpiredDate(final long expiredDate) { this.expiredDate = expiredDate; }

	public float getAmountRemain() { return amountRemain; }

	public void setAmountRemain(final float amountRemain) { this.amountRemain = amountRemain; }

	public boolean isDbmerged() { return dbmerged; }

	public void setDbmerged(final boolean dbmerged) { this.dbmerged = dbmerged; }

	public boolean isEmailEnabled() { return emailEnabled; }

	public void setEmailEnabled(final boolean emailEnabled) { this.emailEnabled = emailEnabled; }

	public boolean isPayRequired() { return payRequired; }

	public void setPayRequired(final boolean payRequired) { this.payRequired = payRequired; }

	public boolean isOrgshared() { return orgshared; }

	public void setOrgshared(final boolean orgshared) { this.orgshared = orgshared; }

	public String getLoadBalancerID() { return loadBalancerID; }

	public void setLoadBalancerID(final String loadBalancerID) { this.loadBalancerID = loadBalancerID; }

	public String getStatus() { return status; }

	public void setStatus(final String status) { this.status = status; }

	/**
	 * Copies the base profile through copyProfile, then the domain, context, language, scripts,
	 * share domain and themes, so the result matches the source site in all these fields.
	 */
	public void copyFromSite(final SiteDataModel site) {
		super.copyProfile(site);
		setCloudDomain(site.getCloudDomain());
		setFirmContext(site.getFirmContext());
		setLanguageUsed(site.getLanguageUsed());
		setScripts(site.getScripts());
		setShareDomain(site.getShareDomain());
		setThemes(site.getThemes());
	}

	/**
	 * Copies only the base profile, language, scripts and themes, so the existing cloud domain,
	 * firm context and share domain are kept when a profile is refreshed.
	 */
	public void updateFromSite(final SiteDataModel site) {
		super.copyProfile(site);
		setLanguageUsed(site.getLanguageUsed());
		setScripts(site.getScripts());
		setThemes(site.getThemes());
	}
	
}
