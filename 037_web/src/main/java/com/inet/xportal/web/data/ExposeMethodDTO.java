/*
 * Extends ExposeMethod with a list of parameter types, a page id and an open API flag, each of
 * which can be changed through a setter.
 */
package com.inet.xportal.web.data;

/**
 * <p>record the parameter types of the method.</p>
 */
public class ExposeMethodDTO extends ExposeMethod
{
	private static final long serialVersionUID = -2178387568903624311L;
	/**
	 * This defaults to an empty array, so readers can take its length without a null check until
	 * setPtypes stores another value.
	 */
	private Class<?>[] ptypes = new Class[0];
	private String pageID;
	private boolean openApi = false;

	public Class<?>[] getPtypes()
	{
		return ptypes;
	}

	public void setPtypes(Class<?>[] ptypes)
	{
		this.ptypes = ptypes;
	}

	public String getPageID()
	{
		return pageID;
	}

	public void setPageID(String pageID)
	{
		this.pageID = pageID;
	}

	public boolean isOpenApi()
	{
		return openApi;
	}

	public void setOpenApi(boolean openApi)
	{
		this.openApi = openApi;
	}



}
