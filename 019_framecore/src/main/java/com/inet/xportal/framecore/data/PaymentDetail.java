/*
 * Carries a payment that has passed its checks: the list of PaymentRequest services and the total
 * amount are fixed at construction, while the agent ID and three Base64-named strings are filled
 * in later through setters.
 */
package com.inet.xportal.framecore.data;

import com.inet.xportal.framecore.model.PaymentRequest;

import java.util.List;

/**
 * DTO, 完成中繼用，在通過所有加值服務與計費的檢查、還未注記繳費狀態以前
 *
 */
public class PaymentDetail {
	
	private String agentID;
	/**
	 * These three fields are plain strings set by callers; nothing in this class encodes or
	 * decodes them.
	 */
	private String amountBase64;
	private String serviceBase64;
	private String detailBase64;
	private final float amount;
	private final List<PaymentRequest> services;

	/**
	 * The list reference is stored as given, so changes the caller makes to that list later show
	 * through getServices().
	 */
	public PaymentDetail(List<PaymentRequest> services, float amount) {
		this.services = services;
		this.amount = amount;
	}

	public String getAgentID() {
		return agentID;
	}

	public void setAgentID(String agentID) {
		this.agentID = agentID;
	}

	public String getAmountBase64() {
		return amountBase64;
	}

	public void setAmountBase64(String amountBase64) {
		this.amountBase64 = amountBase64;
	}

	public String getServiceBase64() {
		return serviceBase64;
	}

	public void setServiceBase64(String serviceBase64) {
		this.serviceBase64 = serviceBase64;
	}

	public String getDetailBase64() {
		return detailBase64;
	}

	public void setDetailBase64(String detailBase64) {
		this.detailBase64 = detailBase64;
	}

	public float getAmount() {
		return amount;
	}

	public List<PaymentRequest> getServices() {
		return services;
	}
	
	

}
