package com.inet.xportal.web.data;

/**
 * <p>A {@link RedirectSignal} carrying the uuid of a file.</p>
 */
public class FileServerSignal extends RedirectSignal
{

	/**
	 * Adds only the uuid, which is fixed at construction.
	 */
	private final String uuid;

	public FileServerSignal(String uuid)
	{
		this.uuid = uuid;
	}

	public String getUuid()
	{
		return uuid;
	}


}
