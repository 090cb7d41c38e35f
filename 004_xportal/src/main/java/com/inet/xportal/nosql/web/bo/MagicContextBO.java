/*
 * Request-scoped holder whose folder() returns the set state when it has length, otherwise the
 * given folder, printing the choice.
 */
package com.inet.xportal.nosql.web.bo;

import javax.enterprise.context.RequestScoped;
import javax.inject.Named;

import org.apache.shiro.util.StringUtils;

@RequestScoped
@Named("MagicContextBO")
public class MagicContextBO
{
	private String state;

	public void setState(String state)
	{
		this.state = state;
	}

	public String folder(String folder)
	{
		String res = StringUtils.hasLength(state) ? state : folder;
		System.out.println(res);
		return res;
	}

}
