package com.inet.xportal.web.interfaces;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.commons.io.IOUtils;
import org.apache.shiro.util.StringUtils;

/**
 * Gets commonad output stream line by line.
 * <p>
 * Usage: <code>cmmdHandler = new CmmdOutputHandler(){...};</code>
 *
 */
public abstract class CmmdOutputHandler {

	/**
	 * Handler process for one line output.
	 * @param message for command output.
	 */
	public abstract void handler(String message);

	/**
	 * Execute a command, and process the stdout.
	 * @param commad command string.
	 */
	public final void execute(String commad) {
		Process p = null;
		InputStream inputStream = null;
		InputStreamReader inputStreamReader = null;
		BufferedReader bufferedReader = null;
		try {
			// Failures, including a failed exec, are never thrown. They reach handler as one
			// "ERROR:" line.
			p = Runtime.getRuntime().exec(commad);
			drain(p.getErrorStream());
			inputStream = p.getInputStream();
			inputStreamReader = new InputStreamReader(inputStream);
			bufferedReader = new BufferedReader(inputStreamReader);
			String v = null;
			// Output is read until the end of the stream. Empty lines are skipped.
			while ((v = bufferedReader.readLine()) != null) {
				if (StringUtils.hasLength(v)) {
					this.handler(format(v));
				}
			}
			p.waitFor();
		} catch (Throwable e) {
			this.handler("ERROR:" + e.getMessage());
			return;
		} finally {
			IOUtils.closeQuietly(bufferedReader);
			IOUtils.closeQuietly(inputStreamReader);
			IOUtils.closeQuietly(inputStream);
			if (p != null) {
				IOUtils.closeQuietly(p.getOutputStream());
				p.destroy();
			}
		}
	}

	private static void drain(final InputStream in) {
		Thread t = new Thread(() -> {
			try {
				byte[] buf = new byte[4096];
				while (in.read(buf) != -1) {
				}
			} catch (IOException e) {
			} finally {
				IOUtils.closeQuietly(in);
			}
		});
		t.setDaemon(true);
		t.start();
	}

	/**
	 * Strips the fragments "[0m", "[32m" and "[33m" from a line. Other text passes through
	 * unchanged.
	 */
	protected String format(String message) {
		if (message.contains("[0m")) {
			message = message.replace("[0m", "");
		}
		if (message.contains("[32m")) {
			message = message.replace("[32m", "");
		}
		if (message.contains("[33m")) {
			message = message.replace("[33m", "");
		}

		return message;
	}

}
