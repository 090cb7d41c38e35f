/*
 * Shared constants for the cloud module: an admin role name, a partition setting key, social
 * parameter keys, and the URL keys that ActivityNotifyBO reads from its urls map.
 */
package com.inet.xportal.cloud;

import org.apache.shiro.util.AntPathMatcher;

public interface CloudCfgConstant {
	// MANAGER/ADMIN ROLE
	public static final String ROLE_CLOUD_ADMIN = "$cloud_admin";

	public final static String MONGO_CLOUD_DB_PARTITION = "MONGO_CLOUD_DB_PARTITION";

	public static final String SOCIAL_SUBJECT = "social-subject";
	public static final String SOCIAL_EXTERNAL = "social-external";

	public static final String SHORTCUT_URL = "shortcutURL";
	public static final String REDIRECT_URL = "redirectURL";

	public static final String MOBILE_SHORTCUT_URL = "mshortcutURL";
	public static final String MOBILE_REDIRECT_URL = "mredirectURL";

	/**
	 * One Ant-style path matcher instance shared by everything that reads this interface.
	 */
	public static final AntPathMatcher antPattern =new AntPathMatcher();

}
