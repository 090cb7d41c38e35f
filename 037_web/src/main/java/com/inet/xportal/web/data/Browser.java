/*
 * Captures client details from a parsed user-agent device plus the remote host and address.
 * Getters turn the parsed agent into display strings. Each getter falls back to an empty or
 * "unknown" value when no device was given.
 */
package com.inet.xportal.web.data;

import com.inet.xportal.web.device.UADevice;

import eu.bitwalker.useragentutils.DeviceType;
import eu.bitwalker.useragentutils.OperatingSystem;
import eu.bitwalker.useragentutils.UserAgent;
import eu.bitwalker.useragentutils.Version;

import java.io.Serializable;

public class Browser implements Serializable {
	private static final long serialVersionUID = 1860371124132364951L;
	private final UserAgent agent;
	private final String userAgent;
	private final String remoteHost;
	private final String remoteAddr;
	private final DeviceType device;
	private final int deviceType;

	public Browser(UADevice deviceInfo, String remoteHost, String remoteAddr) {
		// A null deviceInfo leaves agent null, userAgent empty, deviceType 0 and device UNKNOWN,
		// and every getter is written to cope with that.
		this.agent = deviceInfo != null ? deviceInfo.getAgent() : null;
		this.userAgent = deviceInfo != null ? deviceInfo.getUserAgent() : "";
		// Device kind is encoded as 2 for mobile, 1 for tablet and 0 otherwise. Mobile is tested
		// first, so a device reporting both counts as mobile, and isMobile and isTablet read this
		// code back.
		this.deviceType = deviceInfo != null ? deviceInfo.isMobile() ? 2 : deviceInfo.isTablet() ? 1 : 0 : 0;
		this.device = deviceInfo != null ? deviceInfo.getDevice() : DeviceType.UNKNOWN;
		this.remoteAddr = remoteAddr;
		this.remoteHost = remoteHost;
	}

	public String getVersion() {
		if (agent == null) {
			return "";
		}
		return getVersion(agent.getBrowserVersion());
	}

	/**
	 * Gives only the major part of a version, or an empty string when the version is missing.
	 */
	public String getVersion(Version v) {
		return v != null ? v.getMajorVersion() : "";
	}

	public String getFullVersion() {
		if (agent == null) {
			return "";
		}
		Version v = agent.getBrowserVersion();
		return v != null ? v.getVersion() : "";
	}

	public String getBrowser() {
		String result = "unknown";
		if (agent != null) {
			eu.bitwalker.useragentutils.Browser b = agent.getBrowser();
			if (b != null) {
				// The name and major version are joined by a space, then trimmed, so a missing
				// version gives just the name instead of a trailing blank.
				result = (b.getName() + " " + getVersion(agent.getBrowserVersion())).trim();
			}
		}
		return result;
	}

	public String getPlatform() {
		if (agent == null) {
			return "";
		}
		OperatingSystem os = agent.getOperatingSystem();
		return os != null ? os.getName() : "";
	}

	public UserAgent getAgent() {
		return agent;
	}

	public String getUserAgent() {
		return userAgent;
	}

	public DeviceType getDevice() {
		return device;
	}

	public String getRemoteHost() {
		return remoteHost;
	}

	public String getRemoteAddr() {
		return remoteAddr;
	}

	public boolean isMobile() {
		return deviceType == 2;
	}

	public boolean isTablet() {
		return deviceType == 1;
	}

}
