package com.inet.xportal.web.interfaces;

import java.io.BufferedReader;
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
		InputStream inputStream = null;
		InputStreamReader inputStreamReader = null;
		BufferedReader bufferedReader = null;
		try {
			// Failures, including a failed exec, are never thrown. They reach handler as one
			// "ERROR:" line.
			Process p = Runtime.getRuntime().exec(commad);
			inputStream = p.getInputStream();
			inputStreamReader = new InputStreamReader(inputStream);
			bufferedReader = new BufferedReader(inputStreamReader);
			String v = null;
			// Output is read only while the process is alive. readLine may return null or empty,
			// and such lines are skipped.
			while (p.isAlive()) {
				v = bufferedReader.readLine();
				if (StringUtils.hasLength(v)) {
					this.handler(format(v));
				}
			}
		} catch (Throwable e) {
			this.handler("ERROR:" + e.getMessage());
			return;
		} finally {
			IOUtils.closeQuietly(bufferedReader);
			IOUtils.closeQuietly(inputStreamReader);
			IOUtils.closeQuietly(inputStream);
		}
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
