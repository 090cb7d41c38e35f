/*
 * Turns the raw values of one received record into display-ready text for serialization. The
 * constructor converts epoch-millisecond times to dd/MM/yyyy strings, maps a review status code to
 * an entry of REVIEW_STATUS, and lowercases the status. The setters can then overwrite any of
 * these values.
 */
package com.inet.xportal.service.web.data;

import com.inet.base.util.DateUtils;
import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamOmitField;

import java.util.Date;

/**
 * Data transfer object of the record for checking receiving record
 * 
 */
@XStreamAlias("record")
public class RecordItemDTO {
	// - Constants

	@XStreamOmitField
	private static final String[] REVIEW_STATUS = { "#444444", "#3d7cb8", "#0000ff", "#d42b2b" };

	// - Fields

	private long id;

	private long docWorkId;

	private String receiverDate;

	private String appointmentDate;

	private String reviews;

	private String taskname;

	private String responsibility;

	private String fullname;

	private String idCardNo;

	private String status;

	private String resolution;

	// - Constructors

	public RecordItemDTO(long id, long docWorkId, String idCard, String fullname, //
			long receiverTime, long appointmentTime, int reviewStatus, String taskname, //
			String status, String responsibility, String resolution) {
		this.id = id;
		this.docWorkId = docWorkId;
		this.idCardNo = idCard;
		this.fullname = fullname;
		// A time of zero or below means no date, so the field stays null. A positive time is
		// formatted as day/month/year, for example "05/03/2020".
		this.receiverDate = receiverTime <= 0 ? null : DateUtils.format(new Date(receiverTime), "dd/MM/yyyy");
		this.appointmentDate = appointmentTime <= 0 ? null : DateUtils.format(new Date(appointmentTime),
				"dd/MM/yyyy");
		// Any code outside 0..3 falls back to REVIEW_STATUS[0], so the index stays in bounds. For
		// example, 2 gives REVIEW_STATUS[2], while -1 or 7 give REVIEW_STATUS[0].
		this.reviews = reviewStatus < 0 || reviewStatus >= 4 ? REVIEW_STATUS[0] : REVIEW_STATUS[reviewStatus];
		this.taskname = taskname;
		// Lowercases the status so it always reaches output in one case, and a null status stays
		// null.
		this.status = status != null ? status.toLowerCase() : null;
		this.responsibility = responsibility;
		this.resolution = resolution;
	}

	//- Properties

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public long getDocWorkId() {
		return docWorkId;
	}

	public void setDocWorkId(long docWorkId) {
		this.docWorkId = docWorkId;
	}

	public String getReceiverDate() {
		return receiverDate;
	}

	/**
	 * Replaces the formatted text directly, so anything set here skips the null and dd/MM/yyyy
	 * rules the constructor applies.
	 */
	public void setReceiverDate(String receiverDate) {
		this.receiverDate = receiverDate;
	}

	public String getAppointmentDate() {
		return appointmentDate;
	}

	public void setAppointmentDate(String appointmentDate) {
		this.appointmentDate = appointmentDate;
	}

	public String getReviews() {
		return reviews;
	}

	/**
	 * Takes the final string itself, with no range check against REVIEW_STATUS.
	 */
	public void setReviews(String reviews) {
		this.reviews = reviews;
	}

	public String getTaskname() {
		return taskname;
	}

	public void setTaskname(String taskname) {
		this.taskname = taskname;
	}

	public String getResponsibility() {
		return responsibility;
	}

	public void setResponsibility(String responsibility) {
		this.responsibility = responsibility;
	}

	public String getFullname() {
		return fullname;
	}

	public void setFullname(String fullname) {
		this.fullname = fullname;
	}

	public String getIdCardNo() {
		return idCardNo;
	}

	public void setIdCardNo(String idCardNo) {
		this.idCardNo = idCardNo;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getResolution() {
		return resolution;
	}

	public void setResolution(String resolution) {
		this.resolution = resolution;
	}

}
