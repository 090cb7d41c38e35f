/*
 * Carries one user's balance for one leave code: a day total, and hour counts for used, paid and
 * remaining, all starting at 0. The class stores these as given and enforces no relation among
 * them, so remaining is not derived from the total and the used hours.
 */
package com.inet.xportal.nosql.web.data;

public class HRLeaveDTO {
	private String username;
	private String fullname;
	private String leavecode;
	private int dayTotal = 0;
	private int hourUsed = 0;
	private int hourPaid = 0;
	private int hourRemain = 0;

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getFullname() {
		return fullname;
	}

	public void setFullname(String fullname) {
		this.fullname = fullname;
	}

	public String getLeavecode() {
		return leavecode;
	}

	public void setLeavecode(String leavecode) {
		this.leavecode = leavecode;
	}

	public int getDayTotal() {
		return dayTotal;
	}

	public void setDayTotal(int dayTotal) {
		this.dayTotal = dayTotal;
	}

	public int getHourUsed() {
		return hourUsed;
	}

	public void setHourUsed(int hourUsed) {
		this.hourUsed = hourUsed;
	}

	public int getHourPaid() {
		return hourPaid;
	}

	public void setHourPaid(int hourPaid) {
		this.hourPaid = hourPaid;
	}

	public int getHourRemain() {
		return hourRemain;
	}

	public void setHourRemain(int hourRemain) {
		this.hourRemain = hourRemain;
	}

}
