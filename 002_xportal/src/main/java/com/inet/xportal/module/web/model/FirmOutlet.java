/*
 * Extends AddressDTO, so the address fields come from the superclass while this class adds outlet
 * identity, contact, opening data, location and display settings as plain fields whose getters and
 * setters pass values through unchecked. copyAddress fills the inherited address part from another
 * AddressDTO and leaves the outlet's own fields untouched. The list fields and desktop start as
 * empty objects, while coordinate starts null.
 */
package com.inet.xportal.module.web.model;

import com.inet.xportal.nosql.web.data.AddressDTO;
import com.inet.xportal.nosql.web.data.PairValueGroup;
import java.util.ArrayList;
import java.util.List;
import net.sf.json.JSONObject;

/**
 * Outlet (branch) of an organization with its address, opening time, themes and desktop configuration.
 */
public class FirmOutlet extends AddressDTO {

	private String uuid;
	private String organId;
	private String outletCode;
	private String serviceID;
	private String name;
	private String fullname;
	private String phone;
	private String languageUsed;
	private String weekDay;
	private String dayHour;
	private long serviceTime;
	/**
	 * Null until set, and its length is not checked, so readers must handle null and arrays of any
	 * size.
	 */
	private double[] coordinate;
	/**
	 * Each instance gets its own lists; the getters hand back these same lists, so changes made
	 * through them persist in the outlet.
	 */
	private List<String> industry = new ArrayList<>();
	private List<PairValueGroup> themes = new ArrayList<>();
	/**
	 * Starts as an empty JSONObject rather than null, so callers can put keys into it before any
	 * setter call; setDesktop(null) removes that default.
	 */
	private JSONObject desktop = new JSONObject();

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getOrganId() {
		return organId;
	}

	public void setOrganId(String organId) {
		this.organId = organId;
	}

	public String getOutletCode() {
		return outletCode;
	}

	public void setOutletCode(String outletCode) {
		this.outletCode = outletCode;
	}

	public String getServiceID() {
		return serviceID;
	}

	public void setServiceID(String serviceID) {
		this.serviceID = serviceID;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getFullname() {
		return fullname;
	}

	public void setFullname(String fullname) {
		this.fullname = fullname;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getLanguageUsed() {
		return languageUsed;
	}

	public void setLanguageUsed(String languageUsed) {
		this.languageUsed = languageUsed;
	}

	public String getWeekDay() {
		return weekDay;
	}

	public void setWeekDay(String weekDay) {
		this.weekDay = weekDay;
	}

	public String getDayHour() {
		return dayHour;
	}

	public void setDayHour(String dayHour) {
		this.dayHour = dayHour;
	}

	public long getServiceTime() {
		return serviceTime;
	}

	public void setServiceTime(long serviceTime) {
		this.serviceTime = serviceTime;
	}

	public double[] getCoordinate() {
		return coordinate;
	}

	public void setCoordinate(double[] coordinate) {
		this.coordinate = coordinate;
	}

	public List<String> getIndustry() {
		return industry;
	}

	public void setIndustry(List<String> industry) {
		this.industry = industry;
	}

	public List<PairValueGroup> getThemes() {
		return themes;
	}

	public void setThemes(List<PairValueGroup> themes) {
		this.themes = themes;
	}

	public JSONObject getDesktop() {
		return desktop;
	}

	public void setDesktop(JSONObject desktop) {
		this.desktop = desktop;
	}

	/**
	 * Copies every address field of the given address; a null address changes nothing.
	 */
	public void copyAddress(AddressDTO address) {
		// The null check turns copying from a missing address into a no-op instead of a
		// NullPointerException.
		if (address == null)
			return;
		// Each of the nine values is passed on as the source returns it, with no null or empty
		// filter, so a null in the source is handed to the matching setter as well.
		setAddress1(address.getAddress1());
		setAddress2(address.getAddress2());
		setDistrict(address.getDistrict());
		setCity(address.getCity());
		setState(address.getState());
		setCountry(address.getCountry());
		setZipcode(address.getZipcode());
		setPobox(address.getPobox());
		setPostalcode(address.getPostalcode());
	}

}
