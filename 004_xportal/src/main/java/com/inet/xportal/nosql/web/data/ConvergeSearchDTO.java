package com.inet.xportal.nosql.web.data;

import java.util.List;

/**
 * Represents a search result from a converge source.
 *
 * @param <T> The element data type for searching elements.
 */
public class ConvergeSearchDTO<T> extends SearchDTO<T> {

	private String organId;

	public ConvergeSearchDTO() {
		this(null, "", 0);
	}

	public ConvergeSearchDTO(final List<T> list, final String organId, final int total) {
		super(list, total);
		this.organId = organId;
	}

	public String getOrganId() {
		return organId;
	}

	public void setOrganId(String organId) {
		this.organId = organId;
	}

}
