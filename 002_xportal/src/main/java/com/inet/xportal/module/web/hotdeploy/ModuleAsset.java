/*
 * Metadata of one stored module jar: its ids, what was read from the jar in lists and maps, and
 * the application it was installed for. Every collection starts empty, so readers can iterate
 * without null checks until a setter puts in null. The setters keep the passed collection itself,
 * not a copy.
 */
package com.inet.xportal.module.web.hotdeploy;

import com.inet.xportal.module.web.data.DependencyDTO;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Module jar stored in "cloudms-module-asset" with what was read from it: entities, dependencies,
 * mail and NoSQL resources, roles, persistence units and JMS queues.
 */
public class ModuleAsset {

	private String uuid;
	private String name;
	private String contentID;
	private List<String> entity = new ArrayList<>();
	/**
	 * DependencyDTO defines no equals, so contains or remove on this list match only the same
	 * object, and duplicate pairs are kept.
	 */
	private List<DependencyDTO> dependencies = new ArrayList<>();
	private List<String> emails = new ArrayList<>();
	private List<String> nosqls = new ArrayList<>();
	private List<String> roles = new ArrayList<>();
	/**
	 * A HashMap, so a second entry with the same key replaces the first, and iteration order is
	 * not fixed.
	 */
	private Map<String, String> unitNames = new HashMap<>();
	/**
	 * The same map rules as for unitNames apply to the queues.
	 */
	private Map<String, String> queues = new HashMap<>();

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getContentID() {
		return contentID;
	}

	public void setContentID(String contentID) {
		this.contentID = contentID;
	}

	public List<String> getEntity() {
		return entity;
	}

	public void setEntity(List<String> entity) {
		this.entity = entity;
	}

	public List<DependencyDTO> getDependencies() {
		return dependencies;
	}

	public void setDependencies(List<DependencyDTO> dependencies) {
		this.dependencies = dependencies;
	}

	public List<String> getEmails() {
		return emails;
	}

	public void setEmails(List<String> emails) {
		this.emails = emails;
	}

	public List<String> getNosqls() {
		return nosqls;
	}

	public void setNosqls(List<String> nosqls) {
		this.nosqls = nosqls;
	}

	public List<String> getRoles() {
		return roles;
	}

	public void setRoles(List<String> roles) {
		this.roles = roles;
	}

	public Map<String, String> getUnitNames() {
		return unitNames;
	}

	public void setUnitNames(Map<String, String> unitNames) {
		this.unitNames = unitNames;
	}

	public Map<String, String> getQueues() {
		return queues;
	}

	public void setQueues(Map<String, String> queues) {
		this.queues = queues;
	}

	// The CMS application (032_sphere) the module was installed for.
	private String appRefUUID;

	public String getAppRefUUID() {
		return appRefUUID;
	}

	public void setAppRefUUID(String appRefUUID) {
		this.appRefUUID = appRefUUID;
	}

}
