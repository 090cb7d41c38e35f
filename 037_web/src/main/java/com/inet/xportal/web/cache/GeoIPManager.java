/*
 * Loads the city database from the configuration folder once, and keeps the location of the last
 * looked-up address as a shared default.
 */
package com.inet.xportal.web.cache;

import com.inet.xportal.util.SystemUtil;
import com.maxmind.geoip.Location;
import com.maxmind.geoip.LookupService;

import java.io.File;

import org.apache.shiro.util.StringUtils;

public enum GeoIPManager {

	INSTANCE();

	private GeoIPFactory instance = new GeoIPFactory();

	public class GeoIPFactory {

		private LookupService service = null;

		private Location defLoc = null;

		private GeoIPFactory() {
			// Any failure while opening, including a missing file, leaves service null, so
			// getGeoIP may return null and location then does nothing.
			try {
				service = new LookupService(new File(SystemUtil.getConfPath(), "GeoLiteCity.dat"),
						LookupService.GEOIP_MEMORY_CACHE | LookupService.GEOIP_CHECK_CACHE);
			} catch (final Throwable e) {
				service = null;
			}
		}
	}

	public GeoIPFactory database() {
		return instance;
	}

	public LookupService getGeoIP() {
		return database().service;
	}

	public Location getDefLocation() {
		return database().defLoc;
	}

	/**
	 * Replaces the shared defLoc for every caller; an empty ip or a missing database leaves the
	 * previous value in place.
	 */
	public void location(final String ip) {
		if (StringUtils.hasLength(ip) && getGeoIP() != null)
			database().defLoc = getGeoIP().getLocation(ip);
	}
}
