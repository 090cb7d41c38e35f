package com.inet.xportal.module.web.model;

/**
 * Media server entry with its URL, counters and state.
 */
public class MediaServer {
	
	private String						uuid;
	
	private String						mediaUrl;
	/**
	 * Both counters start at 0.
	 */
	private int							endpoint		= 0;
	private int							pipeline		= 0;
	/**
	 * Defaults to 1024 until set.
	 */
	private int							limited			= 1024;
	
	/**
	 * Null until set.
	 */
	private String						state;
	
	public MediaServer() {
	}

	/**
	 * @return the uuid
	 */
	public String getUuid() {
		return uuid;
	}

	/**
	 * @param uuid the uuid to set
	 */
	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	/**
	 * @return the mediaUrl
	 */
	public String getMediaUrl() {
		return mediaUrl;
	}

	/**
	 * @param mediaUrl the mediaUrl to set
	 */
	public void setMediaUrl(String mediaUrl) {
		this.mediaUrl = mediaUrl;
	}

	/**
	 * @return the endpoint
	 */
	public int getEndpoint() {
		return endpoint;
	}

	/**
	 * @param endpoint the endpoint to set
	 */
	public void setEndpoint(int endpoint) {
		this.endpoint = endpoint;
	}

	/**
	 * @return the pipeline
	 */
	public int getPipeline() {
		return pipeline;
	}

	/**
	 * @param pipeline the pipeline to set
	 */
	public void setPipeline(int pipeline) {
		this.pipeline = pipeline;
	}

	/**
	 * @return the limited
	 */
	public int getLimited() {
		return limited;
	}

	/**
	 * @param limited the limited to set
	 */
	public void setLimited(int limited) {
		this.limited = limited;
	}

	/**
	 * @return the state
	 */
	public String getState() {
		return state;
	}

	/**
	 * @param state the state to set
	 */
	public void setState(String state) {
		this.state = state;
	}

}
