package com.inet.xportal.web.data;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * <p>
 * 组织机构数据对象
 * </p>
 */
public class OrganizationDTO implements Serializable
{
	private static final long serialVersionUID = -2598099684024814738L;

	/**
	 * organId, prefix, accountDomain and username stay null until set.
	 */
	private String organId;
	
	private String prefix;
	
	private String accountDomain;
	
	private String username;
	
	/**
	 * Defaults: expired 0, weeks start on Monday, membership unrestricted.
	 */
	private long expired = 0l;
	
	private boolean weekOnMonday = true;
	
	private boolean memberRestricted = false;
	
	/**
	 * Leaves every field at its default; values are filled in afterwards through the setters.
	 */
	public OrganizationDTO()
	{
		super();
	}

	/**
	 * @return the organId
	 */
	public String getOrganId()
	{
		return organId;
	}

	/**
	 * @return the prefix
	 */
	public String getPrefix()
	{
		return prefix;
	}

	/**
	 * @return the accountDomain
	 */
	public String getAccountDomain()
	{
		return accountDomain;
	}

	/**
	 * @return the username
	 */
	public String getUsername()
	{
		return username;
	}

	/**
	 * @return the expired
	 */
	public long getExpired()
	{
		return expired;
	}

	/**
	 * @return the weekOnMonday
	 */
	public boolean isWeekOnMonday()
	{
		return weekOnMonday;
	}

	/**
	 * @return the memberRestricted
	 */
	public boolean isMemberRestricted()
	{
		return memberRestricted;
	}

	/**
	 * @param organId the organId to set
	 */
	public void setOrganId(String organId)
	{
		this.organId = organId;
	}

	/**
	 * @param prefix the prefix to set
	 */
	public void setPrefix(String prefix)
	{
		this.prefix = prefix;
	}

	/**
	 * @param accountDomain the accountDomain to set
	 */
	public void setAccountDomain(String accountDomain)
	{
		this.accountDomain = accountDomain;
	}

	/**
	 * @param username the username to set
	 */
	public void setUsername(String username)
	{
		this.username = username;
	}

	/**
	 * @param expired the expired to set
	 */
	public void setExpired(long expired)
	{
		this.expired = expired;
	}

	/**
	 * @param weekOnMonday the weekOnMonday to set
	 */
	public void setWeekOnMonday(boolean weekOnMonday)
	{
		this.weekOnMonday = weekOnMonday;
	}

	/**
	 * @param memberRestricted the memberRestricted to set
	 */
	public void setMemberRestricted(boolean memberRestricted)
	{
		this.memberRestricted = memberRestricted;
	}

	private String orgName;

	/** the size the organization uses (bytes) */
	private long size = 0l;

	/** the paid services of the organization: name to enabled */
	private Map<String, Object> services = new HashMap<String, Object>();

	public String getOrgName()
	{
		return orgName;
	}

	public void setOrgName(String orgName)
	{
		this.orgName = orgName;
	}

	public long getSize()
	{
		return size;
	}

	public void setSize(long size)
	{
		this.size = size;
	}

	/** the storage capacity of the organization (GB) */
	private int capacity = 0;

	/** the bytes of data the organization uses */
	private long byteDataUsed = 0l;

	public int getCapacity()
	{
		return capacity;
	}

	public void setCapacity(int capacity)
	{
		this.capacity = capacity;
	}

	public long getByteDataUsed()
	{
		return byteDataUsed;
	}

	public void setByteDataUsed(long byteDataUsed)
	{
		this.byteDataUsed = byteDataUsed;
	}

	public Map<String, Object> getServices()
	{
		return services;
	}

	public void setServices(Map<String, Object> services)
	{
		this.services = services;
	}
}
