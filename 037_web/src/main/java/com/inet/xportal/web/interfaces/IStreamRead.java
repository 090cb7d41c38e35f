package com.inet.xportal.web.interfaces;

import java.io.OutputStream;

/**
 * Writes content into an output stream.
 */
public interface IStreamRead {
	/**
	 * output stream writer reader
	 * 
	 * @param outputStream out stream
	 */
	public void read(OutputStream outputStream);
}
