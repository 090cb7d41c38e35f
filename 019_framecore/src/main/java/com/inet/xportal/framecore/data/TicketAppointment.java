/*
 * Plain holder pairing an int hour with a long appointment value; its getters and setters only
 * read and write these two fields.
 */
package com.inet.xportal.framecore.data;

/**
 * 排隊抽號存入資料
 * 每小時排隊預約號碼與可領取時間
 *
 */
public class TicketAppointment {
	private int hour;
	private long appointment;
	
	public int getHour() {
		return hour;
	}
	public void setHour(int hour) {
		this.hour = hour;
	}
	public long getAppointment() {
		return appointment;
	}
	public void setAppointment(long appointment) {
		this.appointment = appointment;
	}
}
