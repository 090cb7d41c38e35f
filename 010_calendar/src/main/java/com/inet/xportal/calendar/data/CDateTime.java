package com.inet.xportal.calendar.data;

/**
 * Mutable holder: each setter stores its value as given, with no checks. The protected fields let
 * subclasses and classes in this package read them directly.
 */
public class CDateTime {
	
	protected boolean dateType;
	protected String tzid;
	protected String dtval;
	protected boolean floatFlag;
	
	/**
	 * @return the dateType
	 */
	public boolean isDateType() {
		return this.dateType;
	}
	/**
	 * @param dateType the dateType to set
	 */
	public void setDateType(boolean dateType) {
		this.dateType = dateType;
	}
	/**
	 * @return the tzid
	 */
	public String getTzid() {
		return this.tzid;
	}
	/**
	 * @param tzid the tzid to set
	 */
	public void setTzid(String tzid) {
		this.tzid = tzid;
	}
	/**
	 * @return the dtval
	 */
	public String getDtval() {
		return this.dtval;
	}
	/**
	 * @param dtval the dtval to set
	 */
	public void setDtval(String dtval) {
		this.dtval = dtval;
	}
	/**
	 * @return the floatFlag
	 */
	public boolean isFloatFlag() {
		return this.floatFlag;
	}
	/**
	 * @param floatFlag the floatFlag to set
	 */
	public void setFloatFlag(boolean floatFlag) {
		this.floatFlag = floatFlag;
	}
	
	
	
	
	

}
