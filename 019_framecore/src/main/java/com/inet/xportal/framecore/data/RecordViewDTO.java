/*
 * Links a secondary unit's RecordProcess, fixed at construction, to the primary unit's
 * TaskRequest, an EDXML reply Organization and a result value, which callers attach through
 * setters as the link is resolved.
 */
package com.inet.xportal.framecore.data;

import com.inet.edxml.header.Organization;
import com.inet.xportal.framecore.model.RecordProcess;
import com.inet.xportal.itask.model.TaskRequest;

/**
 * 解析辦理流程關聯，由次要單位的收件號到主要單位的收件號
 *
 */
public class RecordViewDTO{
	/** 來源主要收件者資訊 */
	private TaskRequest request;
	/** 來源次要收件者資訊 */
	private final RecordProcess record;
	/** EDXML 關聯回覆（主要） */
	private Organization reply;
	/** Unique 結果代號（通常來自共用表單資訊） */
	private Object result;
	
	public RecordViewDTO(RecordProcess record){
		this.record = record;
	}

	public TaskRequest getRequest() {
		return request;
	}

	public void setRequest(TaskRequest request) {
		this.request = request;
	}

	public RecordProcess getRecord() {
		return record;
	}

	public Organization getReply() {
		return reply;
	}

	public void setReply(Organization reply) {
		this.reply = reply;
	}

	/**
	 * Typed as Object, so callers must cast it to whatever type was stored.
	 */
	public Object getResult() {
		return result;
	}

	public void setResult(Object result) {
		this.result = result;
	}
}
