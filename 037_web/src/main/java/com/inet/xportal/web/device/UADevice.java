/*
 * Parses the User-Agent header once, in the constructor, and answers device questions from the
 * parsed result; isMobile and isTablet both go through getDevice.
 */
package com.inet.xportal.web.device;

import eu.bitwalker.useragentutils.DeviceType;
import eu.bitwalker.useragentutils.OperatingSystem;
import eu.bitwalker.useragentutils.UserAgent;

import javax.servlet.http.HttpServletRequest;

/**
 * The device of a request, read from its User-Agent header.
 */
public class UADevice {

    private final String userAgent;
    private final UserAgent agent;

    public UADevice(HttpServletRequest request) {
        String header = request.getHeader("User-Agent");
        // A missing header becomes an empty string, so the parser and getUserAgent never see null.
        this.userAgent = header == null ? "" : header;
        this.agent = UserAgent.parseUserAgentString(this.userAgent);
    }

    public String getUserAgent() {
        return userAgent;
    }

    public UserAgent getAgent() {
        return agent;
    }

    public DeviceType getDevice() {
        OperatingSystem os = agent.getOperatingSystem();
        // Falls back to UNKNOWN when no operating system or device type is found, so isMobile and
        // isTablet then answer false.
        return os != null && os.getDeviceType() != null ? os.getDeviceType() : DeviceType.UNKNOWN;
    }

    public boolean isMobile() {
        return getDevice() == DeviceType.MOBILE;
    }

    public boolean isTablet() {
        return getDevice() == DeviceType.TABLET;
    }
}
