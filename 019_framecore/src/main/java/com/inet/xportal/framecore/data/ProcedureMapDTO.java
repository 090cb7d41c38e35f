/*
 * Builds a ProcedureMaterial entry for a procedure map, either by copying the fields of an
 * existing ProcedureMaterial or from a FirmProcedure, and adds graphID, name and brief, which
 * neither constructor sets.
 */
package com.inet.xportal.framecore.data;

import com.inet.xportal.expressway.model.ProcedureMaterial;
import com.inet.xportal.framecore.model.FirmProcedure;

/**
 * DTO, 表單下載地圖說明（網格）
 *
 */
public class ProcedureMapDTO extends ProcedureMaterial{
	
	/** 表單下載地圖（作業流程圖（GraphUI）的關聯碼) */
	private String graphID;
	
	/** 表單下載地圖（作業流程名稱) */
	private String name;
	
	private String brief;
	
	public ProcedureMapDTO(ProcedureMaterial material){
		// Attachments are copied only when present, so a null list on the source leaves the
		// inherited default in place.
		if(material.getAttachments()!=null){
			this.setAttachments(material.getAttachments());
		}
		this.setCode(material.getCode());
		this.setExpenseL2(material.getExpenseL2());
		this.setExpenseL3(material.getExpenseL3());
		this.setFormUI(material.isFormUI());
		this.setHours(material.getHours());
		this.setHtml(material.getHtml());
		this.setIndustry(material.getIndustry());
		this.setSubject(material.getSubject());
		this.setUuid(material.getUuid());
	}
	
	/**
	 * Fills only subject and uuid, from the procedure's name and ID, and marks the entry as not a
	 * form UI; expenses, hours, html and industry stay at their defaults.
	 */
	public ProcedureMapDTO(FirmProcedure procedure){
		this.setFormUI(false);
		this.setSubject(procedure.getProcedureName());
		this.setUuid(procedure.getProcedureID());
	}

	public String getGraphID() {
		return graphID;
	}

	public void setGraphID(String graphID) {
		this.graphID = graphID;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getBrief() {
		return brief;
	}

	public void setBrief(String brief) {
		this.brief = brief;
	}
}
