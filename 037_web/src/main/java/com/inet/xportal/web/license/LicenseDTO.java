package com.inet.xportal.web.license;

/**
 * The registered licence: its expiry time in epoch milliseconds (0 or less never expires).
 */
public class LicenseDTO {

    private long expiredTime;

    public long getExpiredTime() {
        return expiredTime;
    }

    public void setExpiredTime(long expiredTime) {
        this.expiredTime = expiredTime;
    }
}
