/*
 * Four integer address parts labelled A to D stored against a uuid and a firm, registered as model
 * mcastadddrmodel with json-xstream output.
 */
package com.inet.xportal.module.web.model;

import com.inet.xportal.web.annotation.XPortalModel;

@XPortalModel(name= "mcastadddrmodel", result="json-xstream")
public class BalancerMcastAddressModel {
	
	private String uuid;
	
	private String firm;
	
	/**
	 * None of the four parts is range-checked; each defaults to 0 and accepts any int value.
	 */
	private int addrClassA;
	
	private int addrClassB;
	
	private int addrClassC;
	
	private int addrClassD;

	public String getUuid() { return uuid; }

	public void setUuid(final String uuid) { this.uuid = uuid; }

	public String getFirm() { return firm; }

	public void setFirm(final String firm) { this.firm = firm; }

	public int getAddrClassA() { return addrClassA; }

	public void setAddrClassA(final int addrClassA) { this.addrClassA = addrClassA; }

	public int getAddrClassB() { return addrClassB; }

	public void setAddrClassB(final int addrClassB) { this.addrClassB = addrClassB; }

	public int getAddrClassC() { return addrClassC; }

	public void setAddrClassC(final int addrClassC) { this.addrClassC = addrClassC; }

	public int getAddrClassD() { return addrClassD; }

	public void setAddrClassD(final int addrClassD) { this.addrClassD = addrClassD; }
}
