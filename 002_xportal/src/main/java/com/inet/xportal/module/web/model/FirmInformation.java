package com.inet.xportal.module.web.model;

import com.inet.xportal.module.web.data.GroupType;
import com.inet.xportal.module.web.data.PaymentStatus;
import com.inet.xportal.module.web.data.RestrictValue;
import com.inet.xportal.nosql.web.data.ContactDTO;
import com.inet.xportal.nosql.web.data.PairValueGroup;
import com.inet.xportal.nosql.web.model.SiteDataModel;
import com.inet.xportal.nosql.web.util.SiteProfileUtil;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.deployer.ConfigureLoader;
import com.inet.xportal.web.util.PageUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.shiro.util.StringUtils;

/**
 * Organization record built on the inherited contact fields, adding site addressing, domains,
 * billing, quota and policy data. copy(SiteDataModel) fills it from a stored site.
 */
public class FirmInformation extends ContactDTO{
	
	private String						uuid;
	private String						organId;
	
	private String						orgName;
	private String						industry;
	private String						website;
	private String						logo;
	
	private String						uriPrefix;		
	private String						languageUsed;
	/**
	 * setAttributes stores the given list as is, so passing null replaces this empty default with
	 * null.
	 */
	private List<PairValueGroup>		attributes		= new ArrayList<>();
	
	/**
	 * Stored as the enum's name string, not the enum, so any string can be set later.
	 */
	private String						groupType		= GroupType.ORGANIZATION.name();
	/**
	 * Stays null until set; nothing here fixes its length.
	 */
	private double[]					coordinate;
	private String						weekDay;
	private String						dayHour;
	
	private String						parentID;
	
	private String						smsAccountID;
	private String						smsProviderID;
	
	private String						paymentMethodID;
	
	/**
	 * Starts as "" rather than null; copy() tests this field with hasLength, and "" makes an unset
	 * value count as empty.
	 */
	private String						orgPrxDomain	= "";
	/**
	 * Defaults to the APPROVED name, so a new instance reads as approved until setStatus changes
	 * it.
	 */
	private String						status			= PaymentStatus.APPROVED.name();
	private String						acctPrxDomain	= "";
	private boolean						subdomain		= true;
	/**
	 * Read from the loaded configuration on every construction, so each instance needs
	 * ConfigureLoader ready. copy() overwrites it with the site's own value.
	 */
	private boolean						accountPrefix	= ConfigureLoader.INSTANCE.ini().isAccountPrefix();
	private String						cloudDomain;
	private boolean						emailEnabled	= false;
	private boolean 					memberRestricted= false;
	private int							emailQuota		= 0;
	private boolean						weekOnMonday	= true;
	
	private long						byteDataUsed	= 0;
	/**
	 * Milliseconds since the epoch at construction time, not at persistence time.
	 */
	private long						activedDate		= System.currentTimeMillis();
	private long						expiredDate		= 0L;
	
	/**
	 * Both amounts default to -1, which differs from any zero amount a caller sets.
	 */
	private float						amountQuotation	= -1;
	private float						amountDeduction	= -1;
	
	private String						secret;
	
	/**
	 * Non-null placeholder strings, kept until real credentials are set.
	 */
	private String						mercuryAPIKey	= "MERCURY-IS-NOT-REGISTERED";
	private String						mercurySecret	= "MERCURY-IS-NOT-REGISTERED";
	
	/**
	 * Both lists start empty. The setters keep the caller's list reference, so later changes to
	 * that list show here.
	 */
	private List<String>				profiles		= new ArrayList<String>();
	private List<RestrictValue>			policies		= new ArrayList<RestrictValue>();
	
	public FirmInformation() {
	}
	
	/**
	 * @return the uuid
	 */
	public String getUuid() {
		return uuid;
	}

	/**
	 * @param uuid the uuid to set
	 */
	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	/**
	 * @return the organId
	 */
	public String getOrganId() {
		return organId;
	}

	/**
	 * @param organId the organId to set
	 */
	public void setOrganId(String organId) {
		this.organId = organId;
	}

	/**
	 * @return the orgName
	 */
	public String getOrgName() {
		return orgName;
	}

	/**
	 * @param orgName the orgName to set
	 */
	public void setOrgName(String orgName) {
		this.orgName = orgName;
	}

	//verify status of firm (as payment status)
	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	/**
	 * @return the industry
	 */
	public String getIndustry() {
		return industry;
	}

	/**
	 * @param industry the industry to set
	 */
	public void setIndustry(String industry) {
		this.industry = industry;
	}

	/**
	 * @return the website
	 */
	public String getWebsite() {
		return website;
	}

	/**
	 * @param website the website to set
	 */
	public void setWebsite(String website) {
		this.website = website;
	}

	/**
	 * @return the logo
	 */
	public String getLogo() {
		return logo;
	}

	/**
	 * @param logo the logo to set
	 */
	public void setLogo(String logo) {
		this.logo = logo;
	}

	/**
	 * @return the uriPrefix
	 */
	public String getUriPrefix() {
		return uriPrefix;
	}

	/**
	 * @param uriPrefix the uriPrefix to set
	 */
	public void setUriPrefix(String uriPrefix) {
		this.uriPrefix = uriPrefix;
	}

	/**
	 * @return the languageUsed
	 */
	public String getLanguageUsed() {
		return languageUsed;
	}

	/**
	 * @param languageUsed the languageUsed to set
	 */
	public void setLanguageUsed(String languageUsed) {
		this.languageUsed = languageUsed;
	}

	/**
	 * @return the attributes
	 */
	public List<PairValueGroup> getAttributes() {
		return attributes;
	}

	/**
	 * @param attributes the attributes to set
	 */
	public void setAttributes(List<PairValueGroup> attributes) {
		this.attributes = attributes;
	}

	/**
	 * @return the groupType
	 */
	public String getGroupType() {
		return groupType;
	}

	/**
	 * @param groupType the groupType to set
	 */
	public void setGroupType(String groupType) {
		this.groupType = groupType;
	}

	/**
	 * @return the coordinate
	 */
	public double[] getCoordinate() {
		return coordinate;
	}

	/**
	 * @param coordinate the coordinate to set
	 */
	public void setCoordinate(double[] coordinate) {
		this.coordinate = coordinate;
	}

	/**
	 * @return the weekDay
	 */
	public String getWeekDay() {
		return weekDay;
	}

	/**
	 * @param weekDay the weekDay to set
	 */
	public void setWeekDay(String weekDay) {
		this.weekDay = weekDay;
	}

	/**
	 * @return the dayHour
	 */
	public String getDayHour() {
		return dayHour;
	}

	/**
	 * @param dayHour the dayHour to set
	 */
	public void setDayHour(String dayHour) {
		this.dayHour = dayHour;
	}

	/**
	 * @return the smsAccountID
	 */
	public String getSmsAccountID() {
		return smsAccountID;
	}

	/**
	 * @param smsAccountID the smsAccountID to set
	 */
	public void setSmsAccountID(String smsAccountID) {
		this.smsAccountID = smsAccountID;
	}

	/**
	 * @return the smsProviderID
	 */
	public String getSmsProviderID() {
		return smsProviderID;
	}

	/**
	 * @param smsProviderID the smsProviderID to set
	 */
	public void setSmsProviderID(String smsProviderID) {
		this.smsProviderID = smsProviderID;
	}

	/**
	 * @return the paymentMethodID
	 */
	public String getPaymentMethodID() {
		return paymentMethodID;
	}

	/**
	 * @param paymentMethodID the paymentMethodID to set
	 */
	public void setPaymentMethodID(String paymentMethodID) {
		this.paymentMethodID = paymentMethodID;
	}

	/**
	 * @return the parentID
	 */
	public String getParentID() {
		return parentID;
	}

	/**
	 * @param parentID the parentID to set
	 */
	public void setParentID(String parentID) {
		this.parentID = parentID;
	}

	/**
	 * @return the orgPrxDomain
	 */
	public String getOrgPrxDomain() {
		return orgPrxDomain;
	}

	/**
	 * @param orgPrxDomain the orgPrxDomain to set
	 */
	public void setOrgPrxDomain(String orgPrxDomain) {
		this.orgPrxDomain = orgPrxDomain;
	}
	
	/**
	 * @return the acctPrxDomain
	 */
	public String getAcctPrxDomain() {
		return acctPrxDomain;
	}

	/**
	 * @param acctPrxDomain the acctPrxDomain to set
	 */
	public void setAcctPrxDomain(String acctPrxDomain) {
		this.acctPrxDomain = acctPrxDomain;
	}

	/**
	 * @return the subdomain
	 */
	public boolean isSubdomain() {
		return subdomain;
	}

	/**
	 * @param subdomain the subdomain to set
	 */
	public void setSubdomain(boolean subdomain) {
		this.subdomain = subdomain;
	}
	
	/**
	 * @return the accountPrefix
	 */
	public boolean isAccountPrefix() {
		return accountPrefix;
	}

	/**
	 * @param accountPrefix the accountPrefix to set
	 */
	public void setAccountPrefix(boolean accountPrefix) {
		this.accountPrefix = accountPrefix;
	}
	
	/**
	 * @return the cloudDomain
	 */
	public String getCloudDomain() {
		return cloudDomain;
	}

	/**
	 * @param cloudDomain the cloudDomain to set
	 */
	public void setCloudDomain(String cloudDomain) {
		this.cloudDomain = cloudDomain;
	}

	/**
	 * @return the emailEnabled
	 */
	public boolean isEmailEnabled() {
		return emailEnabled;
	}

	/**
	 * @param emailEnabled the emailEnabled to set
	 */
	public void setEmailEnabled(boolean emailEnabled) {
		this.emailEnabled = emailEnabled;
	}

	/**
	 * @return the memberRestricted
	 */
	public boolean isMemberRestricted() {
		return memberRestricted;
	}

	/**
	 * @param memberRestricted the memberRestricted to set
	 */
	public void setMemberRestricted(boolean memberRestricted) {
		this.memberRestricted = memberRestricted;
	}

	/**
	 * @return the emailQuota
	 */
	public int getEmailQuota() {
		return emailQuota;
	}

	/**
	 * @param emailQuota the emailQuota to set
	 */
	public void setEmailQuota(int emailQuota) {
		this.emailQuota = emailQuota;
	}

	/**
	 * @return the weekOnMonday
	 */
	public boolean isWeekOnMonday() {
		return weekOnMonday;
	}

	/**
	 * @param weekOnMonday the weekOnMonday to set
	 */
	public void setWeekOnMonday(boolean weekOnMonday) {
		this.weekOnMonday = weekOnMonday;
	}

	/**
	 * @return the amountQuotation
	 */
	public float getAmountQuotation() {
		return amountQuotation;
	}

	/**
	 * @param amountQuotation the amountQuotation to set
	 */
	public void setAmountQuotation(float amountQuotation) {
		this.amountQuotation = amountQuotation;
	}

	/**
	 * @return the amountDeduction
	 */
	public float getAmountDeduction() {
		return amountDeduction;
	}

	/**
	 * @param amountDeduction the amountDeduction to set
	 */
	public void setAmountDeduction(float amountDeduction) {
		this.amountDeduction = amountDeduction;
	}

	/**
	 * @return the byteDataUsed
	 */
	public long getByteDataUsed() {
		return byteDataUsed;
	}

	/**
	 * @param byteDataUsed the byteDataUsed to set
	 */
	public void setByteDataUsed(long byteDataUsed) {
		this.byteDataUsed = byteDataUsed;
	}

	/**
	 * @return the activedDate
	 */
	public long getActivedDate() {
		return activedDate;
	}

	/**
	 * @param activedDate the activedDate to set
	 */
	public void setActivedDate(long activedDate) {
		this.activedDate = activedDate;
	}

	/**
	 * @return the expiredDate
	 */
	public long getExpiredDate() {
		return expiredDate;
	}

	/**
	 * @param expiredDate the expiredDate to set
	 */
	public void setExpiredDate(long expiredDate) {
		this.expiredDate = expiredDate;
	}

	public String getSecret() {
		return secret;
	}

	public void setSecret(String secret) {
		this.secret = secret;
	}

	public String getMercuryAPIKey() {
		return mercuryAPIKey;
	}

	public void setMercuryAPIKey(String mercuryAPIKey) {
		this.mercuryAPIKey = mercuryAPIKey;
	}

	public String getMercurySecret() {
		return mercurySecret;
	}

	public void setMercurySecret(String mercurySecret) {
		this.mercurySecret = mercurySecret;
	}

	/**
	 * @return the profiles
	 */
	public List<String> getProfiles() {
		return profiles;
	}

	/**
	 * @param profiles the profiles to set
	 */
	public void setProfiles(List<String> profiles) {
		this.profiles = profiles;
	}

	/**
	 * @return the policies
	 */
	public List<RestrictValue> getPolicies() {
		return policies;
	}

	/**
	 * @param policies the policies to set
	 */
	public void setPolicies(List<RestrictValue> policies) {
		this.policies = policies;
	}


	/**
	 * Overwrites this object from a site model. Order matters: contact fields come first, then
	 * site-level overrides, then fallbacks that read values set earlier in this method.
	 */
	public void copy(SiteDataModel siteModel){
		
		// Copies the contactor's fields first so the checks below can override them.
		super.copy(siteModel.getContactor());
		
		// Each address and phone field replaces the contactor's value only when the site value is
		// non-empty; null or "" leaves the contactor's value.
		if( StringUtils.hasLength( siteModel.getCountry() )){ setCountry(siteModel.getCountry()); }
		if( StringUtils.hasLength( siteModel.getCity() )){ setCity(siteModel.getCity()); }
		if( StringUtils.hasLength( siteModel.getState() )){ setState(siteModel.getState()); }
		if( StringUtils.hasLength( siteModel.getAddress1() )){ setAddress1(siteModel.getAddress1()); }
		if( StringUtils.hasLength( siteModel.getAddress2() )){ setAddress2(siteModel.getAddress2()); }
		if( StringUtils.hasLength( siteModel.getPhone() )){ setPhone( siteModel.getPhone()); }
		
		// Copied unconditionally, so a null name or id on the site clears the current value.
		this.setOrgName( siteModel.getName() );
		this.setOrganId( siteModel.getOrganiId() );
		
		// Prefers mngmcenter over secretkey. If both are empty, the secret keeps its previous
		// value.
		if( StringUtils.hasLength(siteModel.getMngmcenter()) ){
			this.setSecret(siteModel.getMngmcenter());
		}else if( StringUtils.hasLength(siteModel.getSecretkey()) ){
			this.setSecret(siteModel.getSecretkey());
		}
		
		// Falls back to firmContext even when firmContext is itself empty, so orgPrxDomain may end
		// up null.
		if( StringUtils.hasLength(siteModel.getShareDomain()) ){
			this.setOrgPrxDomain(siteModel.getShareDomain());
		}else{
			this.setOrgPrxDomain(siteModel.getFirmContext());
		}
		
		// Without a site-level value, the cloud domain cached in WebContext is used.
		if( StringUtils.hasLength(siteModel.getCloudDomain()) ){
			this.setCloudDomain(siteModel.getCloudDomain());
		}else{
			this.setCloudDomain( WebContext.INSTANCE.cache().getCloudDomain() );
		}
		this.setAccountPrefix( siteModel.isAccountPrefix() );
		
		if( StringUtils.hasLength(siteModel.getLanguageUsed()) ){
			this.setLanguageUsed(siteModel.getLanguageUsed());
		}
		
		if( StringUtils.hasLength(siteModel.getMngmcenter()) ){
			this.setSecret(siteModel.getMngmcenter());
		}
		
		// Applied only when firmContext is non-empty. An empty one leaves uriPrefix for the last
		// step of this method.
		if( StringUtils.hasLength(siteModel.getFirmContext()) ){
			this.setUriPrefix(siteModel.getFirmContext());
		}
		
		// Set before the fallback below, so that check sees the site's own subdomain flag.
		this.setSubdomain( siteModel.isSubdomain() );
		// Only a non-empty value replaces the current one; otherwise the earlier value, "" by
		// default, remains.
		if( StringUtils.hasLength(siteModel.getAcctPrxDomain()) ){
			this.setAcctPrxDomain(siteModel.getAcctPrxDomain());
		}
		
		// Runs only while acctPrxDomain is still empty. If either subdomain test passes, it forces
		// subdomain on and uses firmContext. Otherwise the domain stays empty and subdomain keeps
		// the site's value.
		if( !StringUtils.hasLength(this.getAcctPrxDomain()) ){
			if( isSubdomain() || SiteProfileUtil.subdomain( siteModel ) ){
				this.setSubdomain(true);
				this.setAcctPrxDomain( siteModel.getFirmContext() );
			}
		}
		
		// Last fallback. It must follow the firmContext step so that an explicit firmContext wins
		// over a prefix built from the site name.
		if( ! StringUtils.hasLength(this.getUriPrefix()) ){
			this.setUriPrefix( PageUtil.urlBuilder( siteModel.getName()) );
		}
	}
	
	
}
