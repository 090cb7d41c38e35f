package com.inet.xportal.module.web.model;

import com.inet.xportal.module.web.data.PaymentSchedule;
import com.inet.xportal.module.web.data.PriceType;
import com.inet.xportal.nosql.web.data.PairValueGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Service subscription for one organization: package, pricing type, promotion, timing, payment
 * options and themes.
 */
public class FirmService {
	
	private String	uuid;
	
	/**
	 * Associated with FirmInformation
	 */
	private String	organId;
	
	private String	servicePackageID;
	/**
	 * Defaults to true, so a new record is treated as a package until changed.
	 */
	private boolean	servicePackage	= true;
	/**
	 * Stored as the enum's name string and defaults to yearly pricing.
	 */
	private String	type			= PriceType.YEARLY.name();
	
	private String	promotionID;
	
	/**
	 * Milliseconds since the epoch, taken when the object is constructed.
	 */
	private long	deployedTime	= System.currentTimeMillis();
	/**
	 * Zero until set.
	 */
	private long	trialTime		= 0;
	
	/**
	 * Both lists start empty. The setters keep the caller's reference and accept null.
	 */
	private List<PaymentSchedule>	serviceOptions	= new ArrayList<PaymentSchedule>();
	private List<PairValueGroup>	themes			= new ArrayList<PairValueGroup>();
	
	public FirmService() {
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
	 * @return the servicePackageID
	 */
	public String getServicePackageID() {
		return servicePackageID;
	}

	/**
	 * @param servicePackageID the servicePackageID to set
	 */
	public void setServicePackageID(String servicePackageID) {
		this.servicePackageID = servicePackageID;
	}

	/**
	 * @return the servicePackage
	 */
	public boolean isServicePackage() {
		return servicePackage;
	}

	/**
	 * @param servicePackage the servicePackage to set
	 */
	public void setServicePackage(boolean servicePackage) {
		this.servicePackage = servicePackage;
	}

	/**
	 * @return the type
	 */
	public String getType() {
		return type;
	}

	/**
	 * @param type the type to set
	 */
	public void setType(String type) {
		this.type = type;
	}

	/**
	 * @return the promotionID
	 */
	public String getPromotionID() {
		return promotionID;
	}

	/**
	 * @param promotionID the promotionID to set
	 */
	public void setPromotionID(String promotionID) {
		this.promotionID = promotionID;
	}

	/**
	 * @return the deployedTime
	 */
	public long getDeployedTime() {
		return deployedTime;
	}

	/**
	 * @param deployedTime the deployedTime to set
	 */
	public void setDeployedTime(long deployedTime) {
		this.deployedTime = deployedTime;
	}

	/**
	 * @return the trialTime
	 */
	public long getTrialTime() {
		return trialTime;
	}

	/**
	 * @param trialTime the trialTime to set
	 */
	public void setTrialTime(long trialTime) {
		this.trialTime = trialTime;
	}

	/**
	 * @return the serviceOptions
	 */
	public List<PaymentSchedule> getServiceOptions() {
		return serviceOptions;
	}

	/**
	 * @param serviceOptions the serviceOptions to set
	 */
	public void setServiceOptions(List<PaymentSchedule> serviceOptions) {
		this.serviceOptions = serviceOptions;
	}

	/**
	 * @return the themes
	 */
	public List<PairValueGroup> getThemes() {
		return themes;
	}

	/**
	 * @param themes the themes to set
	 */
	public void setThemes(List<PairValueGroup> themes) {
		this.themes = themes;
	}
	
}
