package com.inet.xportal.web.facelets;

import java.io.ByteArrayOutputStream;
import java.io.CharArrayWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;

import javax.servlet.ServletOutputStream;
import javax.servlet.WriteListener;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;

/**
 * Keeps what is written to the response (through its writer or its stream) instead of sending
 * it, so that it can be read back by {@link #getOutput()}.
 */
public class FaceletsResponseWrapper extends HttpServletResponseWrapper {

	private final CharArrayWriter chars = new CharArrayWriter();
	private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
	private PrintWriter writer;
	private ServletOutputStream stream;

	public FaceletsResponseWrapper(HttpServletResponse response) {
		super(response);
	}

	@Override
	public PrintWriter getWriter() {
		if (writer == null)
			writer = new PrintWriter(chars);
		return writer;
	}

	@Override
	public ServletOutputStream getOutputStream() {
		if (stream == null)
			stream = new ServletOutputStream() {
				@Override
				public void write(int b) {
					bytes.write(b);
				}

				@Override
				public boolean isReady() {
					return true;
				}

				@Override
				public void setWriteListener(WriteListener listener) {
				}
			};
		return stream;
	}

	/**
	 * @return the text written so far
	 */
	public String getOutput() {
		if (writer != null)
			writer.flush();
		String out = chars.toString();
		if (bytes.size() > 0) {
			try {
				out += bytes.toString(getCharacterEncoding() != null ? getCharacterEncoding() : "UTF-8");
			} catch (UnsupportedEncodingException e) {
				out += bytes.toString();
			}
		}
		return out;
	}
}
