/*
 * Describes one leave entry: its leave code, a number of hours that defaults to 0, and whether it
 * is paid leave, which defaults to false.
 */
package com.inet.xportal.nosql.web.data;

public class LeaveDTO {
	private String leavecode;
	private int numOfHour;
	private boolean paidleave = false;

	public String getLeavecode() {
		return leavecode;
	}

	public void setLeavecode(String leavecode) {
		this.leavecode = leavecode;
	}

	public int getNumOfHour() {
		return numOfHour;
	}

	public void setNumOfHour(int numOfHour) {
		this.numOfHour = numOfHour;
	}

	public boolean isPaidleave() {
		return paidleave;
	}

	public void setPaidleave(boolean paidleave) {
		this.paidleave = paidleave;
	}

}
