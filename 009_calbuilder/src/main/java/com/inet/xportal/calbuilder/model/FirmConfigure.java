package com.inet.xportal.calbuilder.model;

import com.inet.xportal.calbuilder.data.SpecialDTO;

import java.util.ArrayList;
import java.util.List;

/**
 * Calendar configure for one firm
 *
 */
public class FirmConfigure {

	private String uuid;

	private String organId;

	private int year;

	private boolean calendar;

	//worktime is an integer array, [0] is the morning start minutes in one day,
	//[1] is the morning end minutes in one day,
	//[2] is the afternoon start minutes in one day,
	//[3] is the afternoon end minutes in one day
	private int[] worktime;

	//Saturday working state
	private int saturdayState;

	//Edge time of entry in minutes
	private int edgeTimeAccept = 15;

	//Special days
	private List<SpecialDTO> specialDays = new ArrayList<SpecialDTO>();

	/**
	 * Field initializers run before this body, so these assignments win. A default changed only at
	 * the declaration has no effect.
	 */
	public FirmConfigure()
	{
		this.calendar = false;
		// With the minute layout above, 450–690 and 810–1050 are two 240-minute blocks separated
		// by a 120-minute break.
		this.worktime = new int[] {450, 690, 810, 1050};
		this.saturdayState = 1;
		this.edgeTimeAccept = 15;
		this.specialDays = new ArrayList<SpecialDTO>();
	}

	public String getUuid()
	{
		return uuid;
	}

	public void setUuid(String uuid)
	{
		this.uuid = uuid;
	}

	public String getOrganId()
	{
		return organId;
	}

	public void setOrganId(String organId)
	{
		this.organId = organId;
	}

	public int getYear()
	{
		return year;
	}

	public void setYear(int year)
	{
		this.year = year;
	}

	public boolean isCalendar()
	{
		return calendar;
	}

	public void setCalendar(boolean calendar)
	{
		this.calendar = calendar;
	}

	/**
	 * Returns the stored array itself, so a caller that changes an element changes this configure.
	 */
	public int[] getWorktime()
	{
		return worktime;
	}

	public void setWorktime(int[] worktime)
	{
		this.worktime = worktime;
	}

	public int getSaturdayState()
	{
		return saturdayState;
	}

	public void setSaturdayState(int saturdayState)
	{
		this.saturdayState = saturdayState;
	}

	public int getEdgeTimeAccept()
	{
		return edgeTimeAccept;
	}

	public void setEdgeTimeAccept(int edgeTimeAccept)
	{
		this.edgeTimeAccept = edgeTimeAccept;
	}

	/**
	 * Returns the live list, so callers adding or removing special days change this configure.
	 */
	public List<SpecialDTO> getSpecialDays()
	{
		return specialDays;
	}

	public void setSpecialDays(List<SpecialDTO> specialDays)
	{
		this.specialDays = specialDays;
	}
}
