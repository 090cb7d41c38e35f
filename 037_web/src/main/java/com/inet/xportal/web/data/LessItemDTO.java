/*
 * Describes a LESS stylesheet item by uuid, name, module, site and web file. It also holds a CSS
 * file path that is null until setCssfile is called.
 */
package com.inet.xportal.web.data;

import com.inet.xportal.web.util.PageUtil;

import java.io.Serializable;

public class LessItemDTO implements Serializable
{
	private static final long serialVersionUID = 5231012309857029038L;
	private final String uuid;
	private final String name;
	private final String module;
	private final String site;
	private final String webfile;
	private String cssfile;

	public LessItemDTO(String uuid, String name, String module, String site, String webfile)
	{
		this.uuid = uuid;
		this.name = name;
		this.module = module;
		this.site = site;
		this.webfile = webfile;
	}

	public String getUuid()
	{
		return uuid;
	}

	public String getName()
	{
		return name;
	}

	public String getModule()
	{
		return module;
	}

	public String getSite()
	{
		return site;
	}

	public String getWebfile()
	{
		return webfile;
	}

	public String getCssfile()
	{
		return cssfile;
	}

	public void setCssfile(String cssfile)
	{
		// The stored value is the result of PageUtil.builderURLVersion rather than the raw
		// argument, so getCssfile may return something different from what was passed in.
		this.cssfile = PageUtil.builderURLVersion(cssfile);
	}

}
