/*
 * Generic wrapper that returns its list of elements exactly as it was passed to the constructor.
 */
package com.inet.xportal.web.data;

import java.util.List;

public class ListDTO<T>
{
	private final List<T> elements;

	public ListDTO(List<T> elements)
	{
		this.elements = elements;
	}

	public List<T> getElements()
	{
		return elements;
	}

}
