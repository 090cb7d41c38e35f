/*
 * Bundles a ModelContext with a name, an action and a result type name, all fixed at construction.
 */
package com.inet.xportal.web.data;

import com.inet.xportal.web.template.ModelContext;

import org.apache.shiro.util.StringUtils;

/**
 * <p>
 * A DTO object to transform model data.
 * </p>
 */
public class ModelDTO
{
	private final ModelContext context;
	private final String name;
	private final String action;
	private final String result;
	public ModelDTO(ModelContext context, String name, String action, String result)
	{
		this.context = context;
		this.name = name;
		this.action = action;
		// A null or empty result falls back to "json-xstream". Shiro's hasLength counts a
		// whitespace-only string as present, so such a string is kept as is.
		this.result = (StringUtils.hasLength(result) ? result : "json-xstream");
	}
	public ModelContext getContext()
	{
		return context;
	}
	public String getName()
	{
		return name;
	}
	public String getAction()
	{
		return action;
	}
	public String getResult()
	{
		return result;
	}
}
