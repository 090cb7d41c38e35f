/*
 * Request model registered under the name xportal, carrying an intl string that defaults to empty.
 */
package com.inet.xportal.web.model;

import com.inet.xportal.web.annotation.XPortalModel;

@XPortalModel (name="xportal")
public class BaseRequestModel {
	private String intl = "";
	
	public String getIntl() {
		return intl;
	}

	public void setIntl(String intl) {
		this.intl = intl;
	}
}
