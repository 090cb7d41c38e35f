/*
 * Records a data service: its module, name, implementing class, trigger services, flags, and the
 * numeric scope, page and expired values. The suppended and closeable flags start false.
 * Permission and role start as empty arrays, and their setters resolve "$"-prefixed entries
 * through the RoleManager cache before storing the array. Identity comes from getKey, which is the
 * name compared without regard to case. selfCopy rebuilds an instance from the current values.
 */
package com.inet.xportal.web.data;

import com.inet.xportal.web.annotation.TriggerService;
import com.inet.xportal.web.cache.RoleManager;

import java.io.Serializable;

public class DataServiceDTO implements Serializable
{
	private static final long serialVersionUID = 1508279046670264094L;
	private final String name;
	private final Class<?> clazz;
	private final int scope;
	private final int page;
	private final int expired;
	private final String module;
	private final String description;
	private boolean suppended = false;
	private boolean closeable = false;
	private final boolean ssoAttack;
	private boolean systemLog;
	private TriggerService[] engage;
	/**
	 * Both start as empty arrays rather than null, so the getters return a usable array until a
	 * setter stores something else.
	 */
	private String[] permission = new String[0];
	private String[] role = new String[0];

	/**
	 * In this short form the module is "system", there are no trigger services, ssoAttack and
	 * systemLog are false, and scope, page and expired are all 0.
	 */
	public DataServiceDTO(String name, Class<?> clazz, String description)
	{
		this("system", name, clazz, null, false, false, 0, 0, 0, description);
	}
	public DataServiceDTO(String module, String name, Class<?> clazz, TriggerService[] engage, boolean ssoAttack
			, boolean systemLog, int scope, int page, int expired, String description)
	{
		this.module = module;
		this.name = name;
		this.clazz = clazz;
		this.engage = engage;
		this.ssoAttack = ssoAttack;
		this.systemLog = systemLog;
		this.scope = scope;
		this.page = page;
		this.expired = expired;
		this.description = description;
		this.suppended = false;
	}
	public String getModule()
	{
		return module;
	}

	public String getName()
	{
		return name;
	}

	public Class<?> getClazz()
	{
		return clazz;
	}

	public TriggerService[] getEngage()
	{
		return engage;
	}

	public boolean isSuppended()
	{
		return suppended;
	}

	public void setSuppended(boolean suppended)
	{
		this.suppended = suppended;
	}
	public boolean isSsoAttack()
	{
		return ssoAttack;
	}
	public boolean isSystemLog()
	{
		return systemLog;
	}

	public void setSystemLog(boolean systemLog)
	{
		this.systemLog = systemLog;
	}
	public boolean isCloseable()
	{
		return closeable;
	}

	public void setCloseable(boolean closeable)
	{
		this.closeable = closeable;
	}
	public int getScope()
	{
		return scope;
	}
	public int getPage()
	{
		return page;
	}
	public int getExpired()
	{
		return expired;
	}
	public String getDescription()
	{
		return description;
	}
	public String[] getPermission()
	{
		return permission;
	}
	public void setPermission(String[] permission)
	{
		// The caller's array is rewritten in place. For each entry starting with "$", the rest is
		// looked up in the role cache and replaced by the cached item, or by the bare key when the
		// cache lacks it. For example, "$admin" becomes the cached value for "admin", or just
		// "admin". A null or empty array skips the loop and is stored as given.
		if(permission != null && permission.length > 0){
			for(int i=0 ; i < permission.length ; i++){
				String item = permission[i];
				// "$key" entries are resolved through the role cache
				if(item.startsWith("$")){
					String key = item.substring(1);
					permission[i] = RoleManager.INSTANCE.cache().contains(key) ? RoleManager.INSTANCE.cache().getItem(key) : key;
				}
			}
		}
		this.permission = permission;
	}
	public String[] getRole()
	{
		return role;
	}
	public void setRole(String[] role)
	{
		// This applies the same "$" resolution as setPermission, here to role entries.
		if(role != null && role.length > 0){
			for(int i=0 ; i < role.length ; i++){
				String item = role[i];
				if(item.startsWith("$")){
					String key = item.substring(1);
					role[i] = RoleManager.INSTANCE.cache().contains(key) ? RoleManager.INSTANCE.cache().getItem(key) : key;
				}
			}
		}
		this.role = role;
	}
	/***
	 * @return DataServiceDTO
	 */
	public DataServiceDTO selfCopy(){
		DataServiceDTO dto = new DataServiceDTO(module, name, clazz, engage,ssoAttack, systemLog, scope, page, expired, description);
		dto.setCloseable(closeable);
		// The copy receives the same array references through the setters, which run the "$"
		// resolution again on those arrays; resolved entries only change again if they themselves
		// start with "$".
		dto.setPermission(permission);
		dto.setRole(role);
		dto.setSuppended(suppended);
		dto.setSystemLog(systemLog);
		return dto;
	}
	@Override
	public boolean equals(Object obj){
		// Keys are compared ignoring case, so names "Users" and "users" make equal objects.
		if(obj != null && obj instanceof DataServiceDTO){
			return ((DataServiceDTO)obj).getKey().equalsIgnoreCase(getKey());
		}
		return false;
	}
	@Override
	public int hashCode()
	{
		final int prime = 31;
		int result = 7;
		int keyHash = 0;
		// Each character is folded to lower case so the hash agrees with the case-insensitive
		// equals. For key "Ab", keyHash goes 97, then 31*97+98 = 3105, and result is 31*7+3105 =
		// 3322.
		for(char c : getKey().toCharArray()){
			keyHash = prime * keyHash + Character.toLowerCase(Character.toUpperCase(c));
		}
		result = prime * result + keyHash;
		return result;
	}
	/**
	 * The key is simply the name, so equals and hashCode both need a non-null name.
	 */
	public String getKey(){
		return getName();
	}
}
