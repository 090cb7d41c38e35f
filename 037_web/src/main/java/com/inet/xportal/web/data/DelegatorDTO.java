package com.inet.xportal.web.data;

/**
 * <p>
 * The delegator information, valid from timeFrom to timeEnd
 * </p>
 */
public class DelegatorDTO
{
	/**
	 * Immutable; the delegator and both time bounds are stored exactly as passed.
	 */
	private final String delegator;
	private final long timeFrom, timeEnd;

	public DelegatorDTO(String delegator, long timeFrom, long timeEnd)
	{
		this.delegator = delegator;
		this.timeEnd = timeEnd;
		this.timeFrom = timeFrom;
	}

	public String getDelegator()
	{
		return delegator;
	}

	public long getTimeFrom()
	{
		return timeFrom;
	}

	public long getTimeEnd()
	{
		return timeEnd;
	}

}
