/*
 * Resolves account names to full names, caching each name loaded from the configured user profile
 * handler.
 */
package com.inet.xportal.web.cache;

import com.inet.xportal.common.profile.BaseAccountDTO;
import com.inet.xportal.web.cache.factory.impl.MemberCacheManager;
import com.inet.xportal.web.deployer.ConfigureLoader;

public enum MemberManager {

	INSTANCE();

	private final MemberCacheManager instance = new MemberCacheManager();

	public MemberCacheManager member() {
		return instance;
	}

	public String getFullname(final String account) {
		if (member().contains(account))
			return member().getItem(account);
		try {
			BaseAccountDTO dto = ConfigureLoader.INSTANCE.ini().getHdlUserProfile().loadAccountProfile(account);
			// An unknown account returns an empty string and is not cached, so each later call
			// asks the profile handler again; any thrown failure is handled the same way.
			if (dto == null)
				return "";

			member().setItem(account, dto.getFullname());
			return dto.getFullname();
		} catch (final Throwable e) {
			return "";
		}
	}
}
