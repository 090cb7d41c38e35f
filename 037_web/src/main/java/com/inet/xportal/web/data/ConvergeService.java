/*
 * Describes one service entry by its application, type, name, implementing class, page, role and
 * permission, all fixed when it is constructed. The organization id, the firm prefix and the
 * inherit flag start unset or false and can be changed afterwards. Equality and hashing look only
 * at the name, so a hash set or map holding these objects keeps at most one entry per name,
 * whatever the other fields hold.
 */
package com.inet.xportal.web.data;

import java.io.Serializable;

/**
 * <p>
 * This class use to describe business service
 * </p>
 * @see DataServiceDTO
 */
public class ConvergeService implements Serializable
{
	private static final long serialVersionUID = -8837798904043689261L;
	private String organId;
	private String firmPrefix;
	private final String application;
	private final String type;
	private final String name;
	private final Class<?> clazz;
	private final String page;
	private final String role;
	private final String permission;
	private final boolean master;
	private boolean inherit = false;
	/**
	 * The argument order differs from the field order: the master flag comes before role and
	 * permission, so positional callers must keep that sequence.
	 */
	public ConvergeService(String application, String type, String name, Class<?> clazz, String page,
			boolean master, String role, String permission)
	{
		this.application = application;
		this.type = type;
		this.name = name;
		this.clazz = clazz;
		this.page = page;
		this.master = master;
		this.role = role;
		this.permission = permission;
	}

	public String getOrganId()
	{
		return organId;
	}
	public void setOrganId(String organId)
	{
		this.organId = organId;
	}
	public String getFirmPrefix()
	{
		return firmPrefix;
	}
	public void setFirmPrefix(String firmPrefix)
	{
		this.firmPrefix = firmPrefix;
	}
	public String getApplication()
	{
		return application;
	}
	public String getType()
	{
		return type;
	}
	public String getName()
	{
		return name;
	}
	public Class<?> getClazz()
	{
		return clazz;
	}
	public String getPage()
	{
		return page;
	}
	public boolean isMaster()
	{
		return master;
	}
	public boolean isInherit()
	{
		return inherit;
	}
	public void setInherit(boolean inherit)
	{
		this.inherit = inherit;
	}
	public String getRole()
	{
		return role;
	}
	public String getPermission()
	{
		return permission;
	}
	
	/**
	 * The hash uses only the name, which matches equals; for example, a null name gives 31 * 1 + 0
	 * = 31.
	 */
	@Override
	public int hashCode()
	{
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((name == null) ? 0 : name.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj)
	{
		if (this == obj) { return true; }
		if (obj == null) { return false; }
		// Because the exact class is compared, a subclass instance is never equal to a plain
		// ConvergeService, even when the names match.
		if (getClass() != obj.getClass()) { return false; }
		ConvergeService other = (ConvergeService) obj;
		if (name == null)
		{
			if(other.name != null) { return false; }
		}else if (!name.equals(other.name)) { return false; }
		return true;
	}
}
