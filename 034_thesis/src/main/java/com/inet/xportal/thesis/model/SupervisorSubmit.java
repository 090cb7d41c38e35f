/*
 * Mutable bean for a submission with uuid, analytic type, supervisor ID and ingestion spec ID
 * strings, a JSON attribute object and a submit time, all set through plain setters.
 */
package com.inet.xportal.thesis.model;

import net.sf.json.JSONObject;

public class SupervisorSubmit
{

	private String uuid;

	private String analyticType;

	private String supervisorID;

	private String ingestionSpecID;

	/**
	 * Starts as an empty JSONObject, so getters return non-null until a setter stores something
	 * else.
	 */
	private JSONObject attribute = new JSONObject();

	/**
	 * Set to the current epoch milliseconds when the object is built; the setter can overwrite it.
	 */
	private long submmited = System.currentTimeMillis();

	public String getUuid()
	{
		return uuid;
	}

	public void setUuid( String uuid )
	{
		this.uuid = uuid;
	}

	public String getAnalyticType()
	{
		return analyticType;
	}

	public void setAnalyticType( String analyticType )
	{
		this.analyticType = analyticType;
	}

	public String getSupervisorID()
	{
		return supervisorID;
	}

	public void setSupervisorID( String supervisorID )
	{
		this.supervisorID = supervisorID;
	}

	public String getIngestionSpecID()
	{
		return ingestionSpecID;
	}

	public void setIngestionSpecID( String ingestionSpecID )
	{
		this.ingestionSpecID = ingestionSpecID;
	}

	public JSONObject getAttribute()
	{
		return attribute;
	}

	public void setAttribute( JSONObject attribute )
	{
		this.attribute = attribute;
	}

	public long getSubmmited()
	{
		return submmited;
	}

	public void setSubmmited( long submmited )
	{
		this.submmited = submmited;
	}

}
