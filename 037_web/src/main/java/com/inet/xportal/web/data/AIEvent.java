package com.inet.xportal.web.data;

/**
 * A class which collects information about a cloud user interaction.
 *
 */
public class AIEvent {
	private final String eventSource;
	private final String entityId;
	private final String targetEntityId;
	private final long time;

	/**
	 * Event with no target: the target id is the empty string rather than null.
	 */
	public AIEvent(String eventSource, String eventItem) {
		this(eventSource, eventItem, "");
	}

	/**
	 * Stamps the event with the current time in milliseconds when it is built, not when it is
	 * later read or processed.
	 */
	public AIEvent(String eventSource, String entityId, String targetId) {
		this(eventSource, entityId, targetId, System.currentTimeMillis());
	}

	public AIEvent(String eventSource, String entityId, String targetId, long time) {
		this.eventSource = eventSource;
		this.entityId = entityId;
		this.targetEntityId = targetId;
		this.time = time;
	}

	/**
	 * Returns the location, within the cloud application, in which the event has
	 * occurred.
	 */
	public String getEventSource() {
		return eventSource;
	}

	/**
	 * Returns the id of the entity associated with the event interaction.
	 *
	 * @return the entity id
	 */
	public String getEntityId() {
		return this.entityId;
	}

	/**
	 * Returns the data target/destination of the interaction.
	 *
	 * @return the destination
	 */
	public String getTargetEntityId() {
		return this.targetEntityId;
	}

	/**
	 * Returns the timestamp(ms since 1970) of the interaction action.
	 *
	 * @return the time
	 */
	public long getTime() {
		return time;
	}
}
