/*
 * Bundles one site profile and one firm service with a list of payment history entries, for
 * returning them together as one result.
 */
package com.inet.xportal.module.web.data;

import com.inet.xportal.module.web.model.FirmServiceModel;
import com.inet.xportal.module.web.model.PaymentHistory;
import com.inet.xportal.nosql.web.model.SiteDataModel;

import java.util.ArrayList;
import java.util.List;

public class FirmServiceDTO {
	
	private final SiteDataModel profile;
	
	private final FirmServiceModel service;
	
	private final List<PaymentHistory> history;
	
	public FirmServiceDTO(final SiteDataModel profile, final FirmServiceModel service) {
		// The history starts empty and has no setter, so callers fill it by adding to the list
		// that getHistory returns, which is this same instance.
		this.history = new ArrayList<>();
		this.profile = profile;
		this.service = service;
	}

	public SiteDataModel getProfile() { return this.profile; }

	public FirmServiceModel getService() { return this.service; }

	public List<PaymentHistory> getHistory() { return this.history; }
}
