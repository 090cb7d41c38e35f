/*
 * Extends MasterParam with uuid and widget strings, both null until set, through plain getters and
 * setters.
 */
package com.inet.xportal.thesis.model;

import com.inet.xportal.thesis.biolap.data.MasterParam;

public class OlapMasterQuery extends MasterParam
{

	private String uuid;

	private String widget;

	public String getUuid()
	{
		return uuid;
	}

	public void setUuid( String uuid )
	{
		this.uuid = uuid;
	}

	public String getWidget()
	{
		return widget;
	}

	public void setWidget( String widget )
	{
		this.widget = widget;
	}

}
