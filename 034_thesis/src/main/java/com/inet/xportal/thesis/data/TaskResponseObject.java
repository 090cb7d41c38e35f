/*
 * Immutable value that Jackson builds from JSON with a task id and two time strings. The
 * constructor parses both strings into Joda DateTime values while binding, so a malformed time
 * makes the whole object fail to deserialize.
 */
package com.inet.xportal.thesis.data;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import org.joda.time.DateTime;

public class TaskResponseObject {

	private final String id;

	private final DateTime createdTime;

	private final DateTime queueInsertionTime;

	@JsonCreator
	private TaskResponseObject(
			@JsonProperty("id") String id,
			@JsonProperty("createdTime") String createdTime,
			@JsonProperty("queueInsertionTime") String queueInsertionTime) {
		this.id = id;
		this.createdTime = new DateTime(createdTime);
		this.queueInsertionTime = new DateTime(queueInsertionTime);
	}

	public String getId() {
		return id;
	}

	public DateTime getCreatedTime() {
		return createdTime;
	}

	public DateTime getQueueInsertionTime() {
		return queueInsertionTime;
	}

}
