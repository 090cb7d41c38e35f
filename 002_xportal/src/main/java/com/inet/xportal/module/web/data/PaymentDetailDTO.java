/*
 * Payment details for one firm profile. The profile and the amount are fixed at construction,
 * while the agent id and the two base64 text fields are set afterwards.
 */
package com.inet.xportal.module.web.data;

import com.inet.xportal.module.web.model.FirmProfileModel;

public class PaymentDetailDTO {
	
	private String agentID;
	
	/**
	 * Set separately from the numeric amount; nothing in this class derives one value from the
	 * other.
	 */
	private String amountBase64;
	
	private String detailBase64;
	
	/**
	 * The amount is a float and is fixed at construction, so a different amount needs a new
	 * object.
	 */
	private final float amount;
	
	private final FirmProfileModel profile;

	public PaymentDetailDTO(final FirmProfileModel profile, final float amount) { 
		this.profile = profile;	
		this.amount = amount;
	}
	
	public String getAgentID() { return agentID; }

	public void setAgentID(final String agentID) { this.agentID = agentID; }
	
	public String getAmountBase64() { return amountBase64; }

	public void setAmountBase64(final String amountBase64) { this.amountBase64 = amountBase64; }

	public String getDetailBase64() { return detailBase64; }

	public void setDetailBase64(final String detailBase64) { this.detailBase64 = detailBase64; }

	public float getAmount() { return amount; }

	public FirmProfileModel getProfile() { return profile; }
}
