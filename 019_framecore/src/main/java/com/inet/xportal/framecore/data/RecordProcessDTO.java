/*
 * Extends RecordProcess with list tags, a receiver place, an applicant profile as JSON and a
 * post-office flag, for use in record lists. copyData pulls the inherited fields from another
 * RecordProcess, and the copying constructor calls it, so an existing record can be turned into
 * this DTO and then given the extra fields through the setters.
 */
package com.inet.xportal.framecore.data;

import com.inet.xportal.framecore.model.RecordProcess;

import java.util.ArrayList;
import java.util.List;

import net.sf.json.JSONObject;

/**
 * DTO, 收件資訊列表
 * 
 * 
 */
public class RecordProcessDTO extends RecordProcess {
	
	/** 列表 TAG */
	private List<String> attrs = new ArrayList<String>();
	
	/** 收件地點 */
	private String receiverPlace;
	
	/** 申請人資料(EDXML) */
	private JSONObject userProfile;
	
	/** 是否為郵局 */
	private boolean isPostOffice;

	/**
	 * Leaves every inherited field at its default; attrs starts as an empty list and the other
	 * extra fields as null or false.
	 */
	public RecordProcessDTO(){}
	
	public RecordProcessDTO(RecordProcess process){
		copyData(process);
	}
	
	public List<String> getAttrs() {
		return attrs;
	}

	/**
	 * Replaces the list itself, so passing null makes getAttrs() return null instead of an empty
	 * list.
	 */
	public void setAttrs(List<String> attrs) {
		this.attrs = attrs;
	}

	public String getReceiverPlace() {
		return receiverPlace;
	}

	public void setReceiverPlace(String receiverPlace) {
		this.receiverPlace = receiverPlace;
	}

	public JSONObject getUserProfile() {
		return userProfile;
	}

	public void setUserProfile(JSONObject userProfile) {
		this.userProfile = userProfile;
	}

	public boolean isPostOffice() {
		return isPostOffice;
	}

	public void setIsPostOffice(boolean isPostOffice) {
		this.isPostOffice = isPostOffice;
	}
	
	/**
	 * Copies the listed inherited fields through setter calls; any inherited field not listed
	 * keeps its current value. The DTO's own fields (attrs, receiverPlace, userProfile,
	 * post-office flag) are left untouched, so calling this on a DTO that is already filled keeps
	 * them.
	 */
	public void copyData(RecordProcess process){
		this.setUuid(process.getUuid());
		this.setOrganId(process.getOrganId());
		this.setAdditionalID(process.getAdditionalID());
		this.setSerialNo(process.getSerialNo());
		this.setReceiptNo(process.getReceiptNo());
		this.setNumberOfRecord(process.getNumberOfRecord());
		this.setRecordBook(process.getRecordBook());
		this.setRecordOrder(process.getRecordOrder());
		this.setDocuments(process.getDocuments());
		
		this.setRequestID(process.getRequestID());
		this.setGraphID(process.getGraphID());
		this.setReplyFor(process.isReplyFor());
		
		this.setProcedureID(process.getProcedureID());
		this.setProcedureName(process.getProcedureName());
		this.setIndustry(process.getIndustry());
		this.setSubject(process.getSubject());
		this.setOrganName(process.getOrganName());
		this.setFullName(process.getFullName());
		this.setCreator(process.getCreator());
		this.setCreatorName(process.getCreatorName());
		this.setReceivedTime(process.getReceivedTime());
		this.setReceivedWait(process.getReceivedWait());
		this.setKickoffTime(process.getKickoffTime());
		this.setCitizenReceivedTime(process.getCitizenReceivedTime());
		this.setCreated(process.getCreated());
		this.setAppointment(process.getAppointment());
		this.setProcessCompleted(process.getProcessCompleted());
		this.setTotalTime(process.getTotalTime());
		this.setLateReason(process.getLateReason());
		this.setCompleted(process.getCompleted());
		this.setStatus(process.getStatus());
		
		// Attachments are copied last, after the record's status and timing fields.
		this.setAttachments(process.getAttachments());
	}
}
