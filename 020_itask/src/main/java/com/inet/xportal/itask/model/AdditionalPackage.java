/*
 * Describes one incoming request package: where it came from, who signed it, promulgation details,
 * subject, note, files, form names and its progress over time. Most object fields start as empty
 * instances, so getters return non-null values until a setter replaces them. Time fields are
 * longs, and status and receiver place are free strings with fixed starting values. Setters store
 * whatever they are given, null included, without copying or checking.
 */
package com.inet.xportal.itask.model;

import com.inet.edxml.header.Organization;
import com.inet.edxml.header.PromulgationInfo;
import com.inet.edxml.header.SignerInfo;
import com.inet.xportal.itask.data.DataStatus;
import com.inet.xportal.itask.data.FileAttachment;
import com.inet.xportal.nosql.web.model.FileInfoModel;

import java.util.ArrayList;
import java.util.List;

import net.sf.json.JSONObject;

public class AdditionalPackage {

	private String uuid;
	/**
	 * Source, author and promulgation each start as a new empty object, so callers can fill them
	 * through the getter without calling a setter first.
	 */
	private Organization sourceAddress = new Organization();
	private SignerInfo author = new SignerInfo();
	private PromulgationInfo promulgation = new PromulgationInfo();
	private String subject;
	private String note;
	/**
	 * Starts as an empty list; setFiles keeps the caller's list itself, so later changes by the
	 * caller show through here.
	 */
	private List<FileInfoModel> files = new ArrayList<FileInfoModel>();
	private String formUI;
	private String taskFormUI;
	private String organId;
	
	// ho so cong viec khong dung trong truong hop nay se la online
	private boolean onlineService = true;
	/**
	 * An empty JSONObject by default, so reading request data never starts from null.
	 */
	private JSONObject requestData = new JSONObject();
	/**
	 * Same rule as files: empty to begin with, and setAttachments stores the given list by
	 * reference.
	 */
	private List<FileAttachment> attachments = new ArrayList<FileAttachment>(); 
	
	/**
	 * Stamped in epoch milliseconds when the object is built, not when it is stored, unless
	 * setRequestTime overwrites it.
	 */
	private long requestTime = System.currentTimeMillis();
	/**
	 * Both stay 0 until set; nothing here checks that a set value is later than requestTime.
	 */
	private long appointment = 0;
	private long completedTime = 0;
	/**
	 * Kept as the enum's name text, so setStatus accepts any string, even one that is not a
	 * DataStatus name.
	 */
	private String status = DataStatus.CREATED.name();
	private boolean urgent = false;
	/**
	 * Starts as "UNIT" unless setReceiverPlace changes it.
	 */
	private String receiverPlace = "UNIT";
	
	public String getUuid() {
		return uuid;
	}
	public void setUuid(String uuid) {
		this.uuid = uuid;
	}
	public Organization getSourceAddress() {
		return sourceAddress;
	}
	public void setSourceAddress(Organization sourceAddress) {
		this.sourceAddress = sourceAddress;
	}
	public SignerInfo getAuthor() {
		return author;
	}
	public void setAuthor(SignerInfo author) {
		this.author = author;
	}
	public PromulgationInfo getPromulgation() {
		return promulgation;
	}
	public void setPromulgation(PromulgationInfo promulgation) {
		this.promulgation = promulgation;
	}
	public String getSubject() {
		return subject;
	}
	public void setSubject(String subject) {
		this.subject = subject;
	}
	public String getNote() {
		return note;
	}
	public void setNote(String note) {
		this.note = note;
	}
	public List<FileInfoModel> getFiles() {
		return files;
	}
	public void setFiles(List<FileInfoModel> files) {
		this.files = files;
	}
	public boolean isOnlineService() {
		return onlineService;
	}
	public void setOnlineService(boolean onlineService) {
		this.onlineService = onlineService;
	}
	public String getFormUI() {
		return formUI;
	}
	public void setFormUI(String formUI) {
		this.formUI = formUI;
	}
	public String getOrganId() {
		return organId;
	}
	public void setOrganId(String organId) {
		this.organId = organId;
	}
	public String getTaskFormUI() {
		return taskFormUI;
	}
	public void setTaskFormUI(String taskFormUI) {
		this.taskFormUI = taskFormUI;
	}
	public JSONObject getRequestData() {
		return requestData;
	}
	public void setRequestData(JSONObject requestData) {
		this.requestData = requestData;
	}
	public List<FileAttachment> getAttachments() {
		return attachments;
	}
	public void setAttachments(List<FileAttachment> attachments) {
		this.attachments = attachments;
	}
	public long getRequestTime() {
		return requestTime;
	}
	public void setRequestTime(long requestTime) {
		this.requestTime = requestTime;
	}
	public long getAppointment() {
		return appointment;
	}
	public void setAppointment(long appointment) {
		this.appointment = appointment;
	}
	public long getCompletedTime() {
		return completedTime;
	}
	public void setCompletedTime(long completedTime) {
		this.completedTime = completedTime;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public boolean isUrgent() {
		return urgent;
	}
	public void setUrgent(boolean urgent) {
		this.urgent = urgent;
	}
	public String getReceiverPlace() {
		return receiverPlace;
	}
	public void setReceiverPlace(String receiverPlace) {
		this.receiverPlace = receiverPlace;
	}


}
