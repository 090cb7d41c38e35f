package com.inet.xportal.service.web.data;

import com.thoughtworks.xstream.annotations.XStreamAlias;

/**
 * Name/description pair of a one-gate dictionary (industry, category or agency).
 */
@XStreamAlias("dictionary")
public class IndustryDictionary {
	private final String name;
	private final String description;

	public IndustryDictionary(String name, String description) {
		this.name = name;
		this.description = description;
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}
}
