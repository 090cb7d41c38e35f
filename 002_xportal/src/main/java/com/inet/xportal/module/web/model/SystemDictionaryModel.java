/*
 * Plain mutable bean pairing a dictionary name and a language with its translated value, plus a
 * record ID. All four String fields start null and are stored as given, with no checks.
 */
package com.inet.xportal.module.web.model;

/**
 * Translation of one dictionary name into a language.
 */
public class SystemDictionaryModel {

	private String uuid;
	private String name;
	private String language;
	private String value;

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

	public String getLanguage() {
		return language;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

}
