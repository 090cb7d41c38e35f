/*
 * Copies the descriptive fields of a FileInfoDTO together with a uuid, leaving out the stream or
 * File itself so that only the metadata is kept.
 */
package com.inet.xportal.web.data;

/**
 * <p> send a file with json rpc .</p>
 */
public class JSONRpcFile
{

	private final String fieldname;
	private final String filename;
	private final String mimetype;
	private final boolean datatype;
	private final String uuid;
	public JSONRpcFile(String uuid, FileInfoDTO fi)
	{
		this.uuid = uuid;
		this.fieldname = fi.getFieldname();
		this.filename = fi.getFilename();
		this.mimetype = fi.getMimetype();
		// This is true when the source holds no File, that is, when it was built from a stream or
		// from names only.
		datatype = fi.getFile() == null;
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

	public String getUuid()
	{
		return uuid;
	}

	public boolean isDatatype()
	{
		return datatype;
	}
	
}
