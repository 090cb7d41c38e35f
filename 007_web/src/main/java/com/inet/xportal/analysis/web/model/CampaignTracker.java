package com.inet.xportal.analysis.web.model;

import com.inet.xportal.nosql.web.data.DynPropBase;

/**
 * Plain bean of campaign fields. Every setter stores its argument as given and every getter
 * returns it unchanged, so null or empty values pass through untouched.
 */
public class CampaignTracker extends DynPropBase {

	private String uuid;

	/**
	 * Organisation the campaign belongs to; like the other fields, it is never checked against
	 * anything here.
	 */
	private String organId;

	private String campaignName;

	private String campaignId;

	private String campaignMedium;

	private String campaignSource;

	/**
	 * @return the uuid
	 */
	public String getUuid() {
		return uuid;
	}

	/**
	 * @return the organId
	 */
	public String getOrganId() {
		return organId;
	}

	/**
	 * @return the campaignName
	 */
	public String getCampaignName() {
		return campaignName;
	}

	/**
	 * @return the campaignId
	 */
	public String getCampaignId() {
		return campaignId;
	}

	/**
	 * @return the campaignMedium
	 */
	public String getCampaignMedium() {
		return campaignMedium;
	}

	/**
	 * @return the campaignSource
	 */
	public String getCampaignSource() {
		return campaignSource;
	}

	/**
	 * @param uuid the uuid to set
	 */
	public void setUuid( String uuid ) {
		this.uuid = uuid;
	}

	/**
	 * @param organId the organId to set
	 */
	public void setOrganId( String organId ) {
		this.organId = organId;
	}

	/**
	 * @param campaignName the campaignName to set
	 */
	public void setCampaignName( String campaignName ) {
		this.campaignName = campaignName;
	}

	/**
	 * @param campaignId the campaignId to set
	 */
	public void setCampaignId( String campaignId ) {
		this.campaignId = campaignId;
	}

	/**
	 * @param campaignMedium the campaignMedium to set
	 */
	public void setCampaignMedium( String campaignMedium ) {
		this.campaignMedium = campaignMedium;
	}

	/**
	 * @param campaignSource the campaignSource to set
	 */
	public void setCampaignSource( String campaignSource ) {
		this.campaignSource = campaignSource;
	}

}
