package com.inet.xportal.itask.data;

import com.inet.xportal.itask.model.TaskRequest;

/**
 * <p>
 * Title: RequestFormDTO.java
 * </p>
 */
public class RequestFormDTO {
	
	/**
	 * Every field here starts as null and stays null until its setter runs. The setters store
	 * exactly what they are given, with no checks and no defaults, so readers of this form must
	 * handle any missing value themselves. The submitAction is a PluginServiceDTO.
	 */
	private TaskRequest request;
	private String graphInput;
	private String enctype;
	private String encname;
	private String content;
	private String mcontent;
	private String pluginName;
	private PluginServiceDTO submitAction;
	
	/**
	 * Leaves every field null; callers fill the form through the setters.
	 */
	public RequestFormDTO() {
	}

	/**
	 * @return the graphInput
	 */
	public String getGraphInput() {
		return graphInput;
	}

	/**
	 * @param graphInput
	 *            the graphInput to set
	 */
	public void setGraphInput(String graphInput) {
		this.graphInput = graphInput;
	}

	/**
	 * @return the enctype
	 */
	public String getEnctype() {
		return enctype;
	}

	/**
	 * @param enctype
	 *            the enctype to set
	 */
	public void setEnctype(String enctype) {
		this.enctype = enctype;
	}

	/**
	 * @return the encname
	 */
	public String getEncname() {
		return encname;
	}

	/**
	 * @param encname
	 *            the encname to set
	 */
	public void setEncname(String encname) {
		this.encname = encname;
	}

	/**
	 * @return the content
	 */
	public String getContent() {
		return content;
	}

	/**
	 * @param content
	 *            the content to set
	 */
	public void setContent(String content) {
		this.content = content;
	}

	/**
	 * @return the mcontent
	 */
	public String getMcontent() {
		return mcontent;
	}

	/**
	 * @param mcontent
	 *            the mcontent to set
	 */
	public void setMcontent(String mcontent) {
		this.mcontent = mcontent;
	}

	/**
	 * @return the pluginName
	 */
	public String getPluginName() {
		return pluginName;
	}

	/**
	 * @param pluginName
	 *            the pluginName to set
	 */
	public void setPluginName(String pluginName) {
		this.pluginName = pluginName;
	}

	/**
	 * @return the request
	 */
	public TaskRequest getRequest() {
		return request;
	}

	/**
	 * @param request
	 *            the request to set
	 */
	public void setRequest(TaskRequest request) {
		this.request = request;
	}

	/**
	 * @return the submitAction
	 */
	public PluginServiceDTO getSubmitAction() {
		return submitAction;
	}

	/**
	 * @param submitAction
	 *            the submitAction to set
	 */
	public void setSubmitAction(PluginServiceDTO submitAction) {
		this.submitAction = submitAction;
	}

}
