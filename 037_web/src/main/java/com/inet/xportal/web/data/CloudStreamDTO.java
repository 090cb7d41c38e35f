/*
 * Bundles a file name, MIME type and content stream for sending a file. Byte arrays are wrapped
 * into a stream.
 */
package com.inet.xportal.web.data;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

public class CloudStreamDTO {
	private final InputStream inputStream;
	private final String mimetype;
	private final String filename;

	public CloudStreamDTO() {
		// The empty form yields empty name and type with a zero-byte stream.
		this("", "", new byte[0]);
	}

	public CloudStreamDTO(String filename, String mimetype, InputStream inputStream) {
		super();
		this.filename = filename;
		this.mimetype = mimetype;
		this.inputStream = inputStream;
	}

	public CloudStreamDTO(String filename, String mimetype, byte[] inputStream) {
		this(filename, mimetype, new ByteArrayInputStream(inputStream));
	}

	/**
	 * The same stream object is returned on every call, so content read once is used up for later
	 * readers.
	 */
	public InputStream getInputStream() {
		return inputStream;
	}

	public String getMimetype() {
		return mimetype;
	}

	public String getFilename() {
		return filename;
	}
}
