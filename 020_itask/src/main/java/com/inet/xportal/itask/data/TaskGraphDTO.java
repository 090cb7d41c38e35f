/*
 * Pairs a search result of TaskHistory entries with a search result of TaskOpenDTO entries; both
 * references are final, set once by the constructor and only read back through the getters.
 */
package com.inet.xportal.itask.data;

import com.inet.xportal.itask.model.TaskHistory;
import com.inet.xportal.nosql.web.data.SearchDTO;

/**
 * <p>
 * Title: TaskGraphDTO.java
 * </p>
 */
public class TaskGraphDTO {
	
	private final SearchDTO<TaskHistory> donetask;
	private final SearchDTO<TaskOpenDTO> opentask;
	
	public TaskGraphDTO(SearchDTO<TaskHistory> donetask, SearchDTO<TaskOpenDTO> opentask) {
		this.donetask = donetask;
		this.opentask = opentask;
	}

	/**
	 * @return the donetask
	 */
	public SearchDTO<TaskHistory> getDonetask() {
		return donetask;
	}

	/**
	 * @return the opentask
	 */
	public SearchDTO<TaskOpenDTO> getOpentask() {
		return opentask;
	}

}
