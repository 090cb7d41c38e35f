/*
 * Extends FileMeta with a hardcopy flag and a title, and can be built from a FileInfoModel by
 * copying its file metadata field by field.
 */
package com.inet.xportal.framecore.data;

import com.inet.xportal.nosql.web.data.FileMeta;
import com.inet.xportal.nosql.web.model.FileInfoModel;

/**
 * DTO, 文件資訊（包括正本文件）
 *
 */
public class RecordDocDTO extends FileMeta{
	
	/** 文件資訊（是否有正本文件） */
	private boolean hardcopy = false;

	/** 文件的標題 */
	private String title;
	
	public RecordDocDTO(){
		super();
	}
	
	/**
	 * Copies eight file fields from the model; title stays null and hardcopy false until the
	 * caller sets them.
	 */
	public RecordDocDTO(FileInfoModel model){
		this.setBrief(model.getBrief());
		this.setCreated(model.getCreated());
		this.setFieldname(model.getFieldname());
		this.setFile(model.getFile());
		this.setFolder(model.getFolder());
		this.setGridfsUUID(model.getGridfsUUID());
		this.setMimetype(model.getMimetype());
		this.setSize(model.getSize());
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public boolean isHardcopy() {
		return hardcopy;
	}
	
	public void setHardcopy(boolean hardcopy) {
		this.hardcopy = hardcopy;
	}

}
