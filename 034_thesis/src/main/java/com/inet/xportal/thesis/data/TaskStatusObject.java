/*
 * Immutable pair of a task id and a Druid indexing TaskStatus, built by Jackson from the JSON
 * fields task and status, with the status bound as a nested object.
 */
package com.inet.xportal.thesis.data;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import io.druid.indexing.common.TaskStatus;

public class TaskStatusObject {

	private final String task;

	private final TaskStatus status;

	@JsonCreator
	private TaskStatusObject(
			@JsonProperty("task") String task,
			@JsonProperty("status") TaskStatus status) {
		this.task = task;
		this.status = status;
	}

	public String getTask() {
		return task;
	}

	public TaskStatus getStatus() {
		return status;
	}

}
