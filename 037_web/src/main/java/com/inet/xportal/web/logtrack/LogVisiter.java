package com.inet.xportal.web.logtrack;

/**
 * Plain holder for one visit's tracking values. Every field is a String, including counts, times,
 * flags and coordinates, so callers parse them. The class never converts or checks a value.
 */
public class LogVisiter {

	/**
	 * All fields start as null, and each getter returns null until its setter has been called.
	 */
	private String siteID;
	private String visitorID;
	private String visitorLocaltime;
	private String visitorReturning;
	private String visitorCountVisits;
	private String visitorDaysSinceLast;
	private String visitorDaysSinceOrder;
	private String visitorDaysSinceFirst;
	/**
	 * Nothing ties the first and last action times together. The class accepts a last time earlier
	 * than the first, or either one alone.
	 */
	private String visitFirstActionTime;
	private String visitLastActionTime;
	/**
	 * Exit and entry IDs are stored as given. This class does not resolve them or require the
	 * entry and exit values to relate in any way.
	 */
	private String visitExitActionUrlID;
	private String visitEntryActionUrlID;
	private String visitExitActionNameID;
	private String visitEntryActionNameID;
	/**
	 * The totals are text, so "0", an empty string and null stay three different values. Code that
	 * sums them must decide how to treat the last two.
	 */
	private String visitTotalActions;
	private String visitTotalSearches;
	private String visitTotalEvents;
	private String visitTotalTime;
	/**
	 * The goal values are free text as well, and no value is mapped to true or false here.
	 */
	private String visitGoalConverted;
	private String visitGoalBuyer;
	/**
	 * Referer fields are independent: a type can be set without a URL or keyword, and the URL is
	 * neither parsed nor validated.
	 */
	private String refererType;
	private String refererName;
	private String refererUrl;
	private String refererKeyword;
	/**
	 * Campaign values are kept verbatim, with case and surrounding spaces included.
	 */
	private String campaignKeyword;
	private String campaignMedium;
	private String campaignName;
	private String campaignSource;
	private String campaignContent;
	private String campaignID;
	/**
	 * configResolution and configBrowserVersion are opaque strings, and no format such as width by
	 * height is enforced.
	 */
	private String configID;
	private String configOS;
	private String configBrowserName;
	private String configBrowserVersion;
	private String configResolution;
	private String configCookie;
	/**
	 * locationIP may hold any text, IPv4, IPv6 or otherwise, and nothing here checks it.
	 */
	private String locationIP;
	private String locationBrowserLang;
	private String locationCountry;
	private String locationCity;
	/**
	 * Latitude and longitude keep whatever precision and range they were given. A value outside
	 * -90..90 or -180..180 is stored as is.
	 */
	private String locationLatitude;
	private String locationLongitude;
	/**
	 * @return the siteID
	 */
	public String getSiteID() {
		return siteID;
	}
	/**
	 * @return the visitorID
	 */
	public String getVisitorID() {
		return visitorID;
	}
	/**
	 * @return the visitorLocaltime
	 */
	public String getVisitorLocaltime() {
		return visitorLocaltime;
	}
	/**
	 * @return the visitorReturning
	 */
	public String getVisitorReturning() {
		return visitorReturning;
	}
	/**
	 * @return the visitorCountVisits
	 */
	public String getVisitorCountVisits() {
		return visitorCountVisits;
	}
	/**
	 * @return the visitorDaysSinceLast
	 */
	public String getVisitorDaysSinceLast() {
		return visitorDaysSinceLast;
	}
	/**
	 * @return the visitorDaysSinceOrder
	 */
	public String getVisitorDaysSinceOrder() {
		return visitorDaysSinceOrder;
	}
	/**
	 * @return the visitorDaysSinceFirst
	 */
	public String getVisitorDaysSinceFirst() {
		return visitorDaysSinceFirst;
	}
	/**
	 * @return the visitFirstActionTime
	 */
	public String getVisitFirstActionTime() {
		return visitFirstActionTime;
	}
	/**
	 * @return the visitLastActionTime
	 */
	public String getVisitLastActionTime() {
		return visitLastActionTime;
	}
	/**
	 * @return the visitExitActionUrlID
	 */
	public String getVisitExitActionUrlID() {
		return visitExitActionUrlID;
	}
	/**
	 * @return the visitEntryActionUrlID
	 */
	public String getVisitEntryActionUrlID() {
		return visitEntryActionUrlID;
	}
	/**
	 * @return the visitExitActionNameID
	 */
	public String getVisitExitActionNameID() {
		return visitExitActionNameID;
	}
	/**
	 * @return the visitEntryActionNameID
	 */
	public String getVisitEntryActionNameID() {
		return visitEntryActionNameID;
	}
	/**
	 * @return the visitTotalActions
	 */
	public String getVisitTotalActions() {
		return visitTotalActions;
	}
	/**
	 * @return the visitTotalSearches
	 */
	public String getVisitTotalSearches() {
		return visitTotalSearches;
	}
	/**
	 * @return the visitTotalEvents
	 */
	public String getVisitTotalEvents() {
		return visitTotalEvents;
	}
	/**
	 * @return the visitTotalTime
	 */
	public String getVisitTotalTime() {
		return visitTotalTime;
	}
	/**
	 * @return the visitGoalConverted
	 */
	public String getVisitGoalConverted() {
		return visitGoalConverted;
	}
	/**
	 * @return the visitGoalBuyer
	 */
	public String getVisitGoalBuyer() {
		return visitGoalBuyer;
	}
	/**
	 * @return the refererType
	 */
	public String getRefererType() {
		return refererType;
	}
	/**
	 * @return the refererName
	 */
	public String getRefererName() {
		return refererName;
	}
	/**
	 * @return the refererUrl
	 */
	public String getRefererUrl() {
		return refererUrl;
	}
	/**
	 * @return the refererKeyword
	 */
	public String getRefererKeyword() {
		return refererKeyword;
	}
	/**
	 * @return the campaignKeyword
	 */
	public String getCampaignKeyword() {
		return campaignKeyword;
	}
	/**
	 * @return the campaignMedium
	 */
	public String getCampaignMedium() {
		return campaignMedium;
	}
	/**
	 * @return the campaignName
	 */
	public String getCampaignName() {
		return campaignName;
	}
	/**
	 * @return the campaignSource
	 */
	public String getCampaignSource() {
		return campaignSource;
	}
	/**
	 * @return the campaignContent
	 */
	public String getCampaignContent() {
		return campaignContent;
	}
	/**
	 * @return the campaignID
	 */
	public String getCampaignID() {
		return campaignID;
	}
	/**
	 * @return the configID
	 */
	public String getConfigID() {
		return configID;
	}
	/**
	 * @return the configOS
	 */
	public String getConfigOS() {
		return configOS;
	}
	/**
	 * @return the configBrowserName
	 */
	public String getConfigBrowserName() {
		return configBrowserName;
	}
	/**
	 * @return the configBrowserVersion
	 */
	public String getConfigBrowserVersion() {
		return configBrowserVersion;
	}
	/**
	 * @return the configResolution
	 */
	public String getConfigResolution() {
		return configResolution;
	}
	/**
	 * @return the configCookie
	 */
	public String getConfigCookie() {
		return configCookie;
	}
	/**
	 * @return the locationIP
	 */
	public String getLocationIP() {
		return locationIP;
	}
	/**
	 * @return the locationBrowserLang
	 */
	public String getLocationBrowserLang() {
		return locationBrowserLang;
	}
	/**
	 * @return the locationCountry
	 */
	public String getLocationCountry() {
		return locationCountry;
	}
	/**
	 * @return the locationCity
	 */
	public String getLocationCity() {
		return locationCity;
	}
	/**
	 * @return the locationLatitude
	 */
	public String getLocationLatitude() {
		return locationLatitude;
	}
	/**
	 * @return the locationLongitude
	 */
	public String getLocationLongitude() {
		return locationLongitude;
	}
	/**
	 * @param siteID the siteID to set
	 */
	public void setSiteID(String siteID) {
		// Each setter overwrites the previous value without trimming or checks. Passing null
		// therefore clears the field.
		this.siteID = siteID;
	}
	/**
	 * @param visitorID the visitorID to set
	 */
	public void setVisitorID(String visitorID) {
		this.visitorID = visitorID;
	}
	/**
	 * @param visitorLocaltime the visitorLocaltime to set
	 */
	public void setVisitorLocaltime(String visitorLocaltime) {
		this.visitorLocaltime = visitorLocaltime;
	}
	/**
	 * @param visitorReturning the visitorReturning to set
	 */
	public void setVisitorReturning(String visitorReturning) {
		this.visitorReturning = visitorReturning;
	}
	/**
	 * @param visitorCountVisits the visitorCountVisits to set
	 */
	public void setVisitorCountVisits(String visitorCountVisits) {
		this.visitorCountVisits = visitorCountVisits;
	}
	/**
	 * @param visitorDaysSinceLast the visitorDaysSinceLast to set
	 */
	public void setVisitorDaysSinceLast(String visitorDaysSinceLast) {
		this.visitorDaysSinceLast = visitorDaysSinceLast;
	}
	/**
	 * @param visitorDaysSinceOrder the visitorDaysSinceOrder to set
	 */
	public void setVisitorDaysSinceOrder(String visitorDaysSinceOrder) {
		this.visitorDaysSinceOrder = visitorDaysSinceOrder;
	}
	/**
	 * @param visitorDaysSinceFirst the visitorDaysSinceFirst to set
	 */
	public void setVisitorDaysSinceFirst(String visitorDaysSinceFirst) {
		this.visitorDaysSinceFirst = visitorDaysSinceFirst;
	}
	/**
	 * @param visitFirstActionTime the visitFirstActionTime to set
	 */
	public void setVisitFirstActionTime(String visitFirstActionTime) {
		this.visitFirstActionTime = visitFirstActionTime;
	}
	/**
	 * @param visitLastActionTime the visitLastActionTime to set
	 */
	public void setVisitLastActionTime(String visitLastActionTime) {
		this.visitLastActionTime = visitLastActionTime;
	}
	/**
	 * @param visitExitActionUrlID the visitExitActionUrlID to set
	 */
	public void setVisitExitActionUrlID(String visitExitActionUrlID) {
		this.visitExitActionUrlID = visitExitActionUrlID;
	}
	/**
	 * @param visitEntryActionUrlID the visitEntryActionUrlID to set
	 */
	public void setVisitEntryActionUrlID(String visitEntryActionUrlID) {
		this.visitEntryActionUrlID = visitEntryActionUrlID;
	}
	/**
	 * @param visitExitActionNameID the visitExitActionNameID to set
	 */
	public void setVisitExitActionNameID(String visitExitActionNameID) {
		this.visitExitActionNameID = visitExitActionNameID;
	}
	/**
	 * @param visitEntryActionNameID the visitEntryActionNameID to set
	 */
	public void setVisitEntryActionNameID(String visitEntryActionNameID) {
		this.visitEntryActionNameID = visitEntryActionNameID;
	}
	/**
	 * @param visitTotalActions the visitTotalActions to set
	 */
	public void setVisitTotalActions(String visitTotalActions) {
		this.visitTotalActions = visitTotalActions;
	}
	/**
	 * @param visitTotalSearches the visitTotalSearches to set
	 */
	public void setVisitTotalSearches(String visitTotalSearches) {
		this.visitTotalSearches = visitTotalSearches;
	}
	/**
	 * @param visitTotalEvents the visitTotalEvents to set
	 */
	public void setVisitTotalEvents(String visitTotalEvents) {
		this.visitTotalEvents = visitTotalEvents;
	}
	/**
	 * @param visitTotalTime the visitTotalTime to set
	 */
	public void setVisitTotalTime(String visitTotalTime) {
		this.visitTotalTime = visitTotalTime;
	}
	/**
	 * @param visitGoalConverted the visitGoalConverted to set
	 */
	public void setVisitGoalConverted(String visitGoalConverted) {
		this.visitGoalConverted = visitGoalConverted;
	}
	/**
	 * @param visitGoalBuyer the visitGoalBuyer to set
	 */
	public void setVisitGoalBuyer(String visitGoalBuyer) {
		this.visitGoalBuyer = visitGoalBuyer;
	}
	/**
	 * @param refererType the refererType to set
	 */
	public void setRefererType(String refererType) {
		this.refererType = refererType;
	}
	/**
	 * @param refererName the refererName to set
	 */
	public void setRefererName(String refererName) {
		this.refererName = refererName;
	}
	/**
	 * @param refererUrl the refererUrl to set
	 */
	public void setRefererUrl(String refererUrl) {
		this.refererUrl = refererUrl;
	}
	/**
	 * @param refererKeyword the refererKeyword to set
	 */
	public void setRefererKeyword(String refererKeyword) {
		this.refererKeyword = refererKeyword;
	}
	/**
	 * @param campaignKeyword the campaignKeyword to set
	 */
	public void setCampaignKeyword(String campaignKeyword) {
		this.campaignKeyword = campaignKeyword;
	}
	/**
	 * @param campaignMedium the campaignMedium to set
	 */
	public void setCampaignMedium(String campaignMedium) {
		this.campaignMedium = campaignMedium;
	}
	/**
	 * @param campaignName the campaignName to set
	 */
	public void setCampaignName(String campaignName) {
		this.campaignName = campaignName;
	}
	/**
	 * @param campaignSource the campaignSource to set
	 */
	public void setCampaignSource(String campaignSource) {
		this.campaignSource = campaignSource;
	}
	/**
	 * @param campaignContent the campaignContent to set
	 */
	public void setCampaignContent(String campaignContent) {
		this.campaignContent = campaignContent;
	}
	/**
	 * @param campaignID the campaignID to set
	 */
	public void setCampaignID(String campaignID) {
		this.campaignID = campaignID;
	}
	/**
	 * @param configID the configID to set
	 */
	public void setConfigID(String configID) {
		this.configID = configID;
	}
	/**
	 * @param configOS the configOS to set
	 */
	public void setConfigOS(String configOS) {
		this.configOS = configOS;
	}
	/**
	 * @param configBrowserName the configBrowserName to set
	 */
	public void setConfigBrowserName(String configBrowserName) {
		this.configBrowserName = configBrowserName;
	}
	/**
	 * @param configBrowserVersion the configBrowserVersion to set
	 */
	public void setConfigBrowserVersion(String configBrowserVersion) {
		this.configBrowserVersion = configBrowserVersion;
	}
	/**
	 * @param configResolution the configResolution to set
	 */
	public void setConfigResolution(String configResolution) {
		this.configResolution = configResolution;
	}
	/**
	 * @param configCookie the configCookie to set
	 */
	public void setConfigCookie(String configCookie) {
		this.configCookie = configCookie;
	}
	/**
	 * @param locationIP the locationIP to set
	 */
	public void setLocationIP(String locationIP) {
		this.locationIP = locationIP;
	}
	/**
	 * @param locationBrowserLang the locationBrowserLang to set
	 */
	public void setLocationBrowserLang(String locationBrowserLang) {
		this.locationBrowserLang = locationBrowserLang;
	}
	/**
	 * @param locationCountry the locationCountry to set
	 */
	public void setLocationCountry(String locationCountry) {
		this.locationCountry = locationCountry;
	}
	/**
	 * @param locationCity the locationCity to set
	 */
	public void setLocationCity(String locationCity) {
		this.locationCity = locationCity;
	}
	/**
	 * @param locationLatitude the locationLatitude to set
	 */
	public void setLocationLatitude(String locationLatitude) {
		this.locationLatitude = locationLatitude;
	}
	/**
	 * @param locationLongitude the locationLongitude to set
	 */
	public void setLocationLongitude(String locationLongitude) {
		this.locationLongitude = locationLongitude;
	}
	
	
}
