package com.inet.xportal.itask.data;

import com.inet.workflow.web.data.VariableProxy;
import com.inet.xportal.itask.model.TaskHistory;
import com.inet.xportal.itask.model.TaskRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * <p>
 * Title: TaskOpenDTO.java
 * </p>
 */
public class TaskOpenDTO {
	
	private final TaskRequest request;
	private final TaskHistory history;
	/**
	 * False unless setUrgent(true) is called.
	 */
	private boolean urgent = false;
	/**
	 * Starts as an empty list, so getForms is non-null by default.
	 */
	private List<FileAttachment> forms = new ArrayList<FileAttachment>();
	private String content;
	private String mcontent;
	private Map<String, VariableProxy> variables;
	private List<String> actors;
	private Map<String, PluginServiceDTO> services;

	/**
	 * Builds variables, actors and services as empty collections so their getters return a usable
	 * collection instead of null. That holds until a setter is given null. Request and history are
	 * final, are fixed here and have no setters.
	 */
	public TaskOpenDTO(TaskRequest request, TaskHistory history) {
		this.variables = new HashMap<String, VariableProxy>();
		this.actors = new ArrayList<String>();
		this.services = new HashMap<String, PluginServiceDTO>();
		this.request = request;
		this.history = history;
	}
	
	/**
	 * @return the history
	 */
	public TaskHistory getHistory() {
		return history;
	}

	/**
	 * @return the request
	 */
	public TaskRequest getRequest() {
		return request;
	}

	/**
	 * @return the forms
	 */
	public List<FileAttachment> getForms() {
		return forms;
	}

	/**
	 * @param forms
	 *            the forms to set
	 */
	public void setForms(List<FileAttachment> forms) {
		this.forms = forms;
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
	 * @return the variables
	 */
	public Map<String, VariableProxy> getVariables() {
		return variables;
	}

	/**
	 * @param variables
	 *            the variables to set
	 */
	public void setVariables(Map<String, VariableProxy> variables) {
		this.variables = variables;
	}

	/**
	 * @return the actors
	 */
	public List<String> getActors() {
		return actors;
	}

	/**
	 * @param actors
	 *            the actors to set
	 */
	public void setActors(List<String> actors) {
		this.actors = actors;
	}

	/**
	 * @return the services
	 */
	public Map<String, PluginServiceDTO> getServices() {
		return services;
	}

	/**
	 * @param services
	 *            the services to set
	 */
	public void setServices(Map<String, PluginServiceDTO> services) {
		this.services = services;
	}

	/**
	 * @return the urgent
	 */
	public boolean isUrgent() {
		return urgent;
	}

	/**
	 * @param urgent
	 *            the urgent to set
	 */
	public void setUrgent(boolean urgent) {
		this.urgent = urgent;
	}

}
