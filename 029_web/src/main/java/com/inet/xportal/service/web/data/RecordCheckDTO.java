package com.inet.xportal.service.web.data;

import com.thoughtworks.xstream.annotations.XStreamAlias;

import java.util.List;

/**
 * Data transfer object of record used for checking latest record receiving from task
 * 
 */
@XStreamAlias("element")
public class RecordCheckDTO {
	//- Fields

	/** Records of task */
	@XStreamAlias("records")
	private final List<RecordItemDTO> records;

	/** URI of task */
	private final String uri;

	// - Constructors

	public RecordCheckDTO(String uri, List<RecordItemDTO> records) {
		this.uri = uri;
		// The list is stored by reference, so later changes by the caller show up in this object.
		this.records = records;
	}

	//- Properties

	public List<RecordItemDTO> getRecords() {
		return records;
	}

	public String getUri() {
		return uri;
	}

}
