/*
 * Carries one summary row: target month, agency, total as text, a long unit total, an auto-update
 * date and a detail URL, all as plain properties.
 */
package com.inet.xportal.camel.data;

public class SummaryDto {
	/**
	 * Fields are package-private, so classes in this package can read and write them without the
	 * setters.
	 */
	String toMonth;
	String agency;
	/**
	 * Starts as the string 0 so an unset total still reads as a number.
	 */
	String total = "0";
	long totalUnit;
	String autoUpdateDate;
	String urlDetail;

	public String getToMonth() {
		return toMonth;
	}

	public void setToMonth(String toMonth) {
		this.toMonth = toMonth;
	}

	public String getAgency() {
		return agency;
	}

	public void setAgency(String agency) {
		this.agency = agency;
	}

	public String getTotal() {
		return total;
	}

	public void setTotal(String total) {
		this.total = total;
	}

	public long getTotalUnit() {
		return totalUnit;
	}

	public void setTotalUnit(long totalUnit) {
		this.totalUnit = totalUnit;
	}

	public String getAutoUpdateDate() {
		return autoUpdateDate;
	}

	public void setAutoUpdateDate(String autoUpdateDate) {
		this.autoUpdateDate = autoUpdateDate;
	}

	public String getUrlDetail() {
		return urlDetail;
	}

	public void setUrlDetail(String urlDetail) {
		this.urlDetail = urlDetail;
	}

}
