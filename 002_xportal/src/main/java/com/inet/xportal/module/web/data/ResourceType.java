/*
 * Pairs a resource type name with a quantity. The quantity defaults to 0, and nothing rejects
 * negative values.
 */
package com.inet.xportal.module.web.data;

/**
 * Server resource requested for a firm service.
 */
public class ResourceType {

	private String type;
	private int quantity;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public int getQuantity() {
		return quantity;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}

}
