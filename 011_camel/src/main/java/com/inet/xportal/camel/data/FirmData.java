/*
 * Extends the EDXML header Organization with a uuid and fills it from a FirmRegister.
 */
package com.inet.xportal.camel.data;

import com.inet.edxml.header.Organization;
import com.inet.xportal.camel.model.FirmRegister;

public class FirmData extends Organization {

	private String uuid;

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	/**
	 * Copies the uuid and eight organization fields; any field not listed here keeps its current
	 * value.
	 */
	public void cloneData(FirmRegister firm) {
		this.setUuid(firm.getUuid());
		this.setOrganId(firm.getOrganId());
		this.setOrganizationInCharge(firm.getOrganizationInCharge());
		this.setOrganName(firm.getOrganName());
		this.setOrganAdd(firm.getOrganAdd());
		this.setEmail(firm.getEmail());
		this.setTelephone(firm.getTelephone());
		this.setFax(firm.getFax());
		this.setWebsite(firm.getWebsite());

	}

}
