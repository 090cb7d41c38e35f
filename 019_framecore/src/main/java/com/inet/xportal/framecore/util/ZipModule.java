package com.inet.xportal.framecore.util;

import java.util.List;

/**
 * Ham ho tro xu li file zip
 *
 */
public class ZipModule {

	/**
	 * Kiem tra entry thuoc thu muc __MACOSX
	 * 
	 * @param path
	 *            the path
	 * @return true, if successful
	 */
	public static boolean macosxZipContent(String path) {
		// Matches only when a slash precedes the folder name, so entry paths are expected to start
		// with "/".
		return path.contains("/__MACOSX/");
	}

	/**
	 * Tim entry service.profile
	 * 
	 * @param subEntry
	 *            the sub entry
	 * @return the profile
	 */
	public static String getProfile(List<String> subEntry) {
		// Returns the first matching entry, or "" if none ends with "/service.profile".
		for (String entry : subEntry) {
			if (entry.endsWith("/service.profile")) {
				return entry;
			}
		}
		return "";
	}

	/**
	 * Kiem tra entry thuoc module
	 * 
	 * @param moduleName
	 *            the module name
	 * @param entryName
	 *            the entry name
	 * @return true, if successful
	 */
	public static boolean moduleIncluded(String moduleName, String entryName) {
		// The trailing slash keeps a module named "abc" from matching entries under "/abcd/".
		return entryName.startsWith("/" + moduleName + "/");
	}
}
