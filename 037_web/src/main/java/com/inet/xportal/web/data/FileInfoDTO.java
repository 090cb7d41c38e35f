/*
 * Describes a file by form field name, file name and MIME type. It carries either an InputStream
 * or a File, never both. The three-string constructor sets neither.
 */
package com.inet.xportal.web.data;

import java.io.File;
import java.io.InputStream;

public class FileInfoDTO
{

	private final String fieldname;
	private final String filename;
	private final String mimetype;
	private final InputStream stream;
	private final File file;

	public FileInfoDTO(String fieldname, String filename, String mimetype)
	{
		// The cast selects the stream constructor, because a bare null would match both the
		// InputStream and File overloads and would not compile.
		this((InputStream) null, fieldname, filename, mimetype);
	}

	public FileInfoDTO(InputStream stream, String fieldname, String filename, String mimetype)
	{
		this.stream = stream;
		this.fieldname = fieldname;
		this.filename = filename;
		this.mimetype = mimetype;
		this.file = null;
	}

	public FileInfoDTO(File is, String fieldname, String filename, String mimetype)
	{
		this.stream = null;
		this.fieldname = fieldname;
		this.filename = filename;
		this.mimetype = mimetype;
		this.file = is;
	}

	public String getFieldname()
	{
		return fieldname;
	}

	public String getFilename()
	{
		return filename;
	}

	public String getMimetype()
	{
		return mimetype;
	}

	public InputStream getStream()
	{
		return stream;
	}

	public File getFile()
	{
		return file;
	}


}
