/*
 * Immutable file listing entry: a file name, a flag saying whether it is a folder, and its web
 * path.
 */
package com.inet.xportal.web.data;

public class FileListDTO
{
	private final String filename;
	private final boolean folder;
	private final String webpath;

	public FileListDTO(String filename, boolean folder, String webpath)
	{
		this.filename = filename;
		this.webpath = webpath;
		this.folder = folder;
	}

	public String getFilename()
	{
		return filename;
	}

	public boolean isFolder()
	{
		return folder;
	}

	public String getWebpath()
	{
		return webpath;
	}

}
