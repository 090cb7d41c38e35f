/*
 * Copies a site's child firms into sub-firm profiles. It loads the site by context, finds the firm
 * profile for the site's firm context and cloud domain, and queries that firm's sub-firms. Each
 * sub-firm whose context is not yet a known prefix, and which is in the optional filter list,
 * becomes a SubFirmProfile linked to the site. Blank ids are replaced with fresh tokens before the
 * profile is added. Collaborators are looked up from the WebContext bean cache on each call.
 */
package com.inet.xportal.module.web.plugin.dataservice;

import com.inet.xportal.module.web.bo.FirmProfileBO;
import com.inet.xportal.module.web.model.FirmProfileModel;
import com.inet.xportal.nosql.web.bo.SiteBO;
import com.inet.xportal.nosql.web.bo.SubFirmProfileBO;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.nosql.web.model.SiteDataModel;
import com.inet.xportal.nosql.web.model.SubFirmProfile;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.filter.SubfirmSynchService;
import com.inet.xportal.web.util.StringUUID;

import java.util.List;

import org.apache.shiro.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SubFirmSynchonizeService extends SubfirmSynchService {

	private static final Logger logger = LoggerFactory.getLogger(SubFirmSynchonizeService.class);

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.inet.xportal.web.filter.SubfirmSynchService#synch(java.lang.String)
	 */
	@Override
	public void synch(String context) {
		// A null list means no filter, so every unregistered sub-firm is added.
		synch(context, null);
	}

	/**
	 * As synch(context), but when subfirms is given only those prefixes are added.
	 */
	@Override
	public void synch(String context, List<String> subfirms) {
		// Any Throwable from loading or adding is logged as a warning and swallowed, so callers
		// never see a synchronization failure. An unknown context does nothing.
		try {

			SiteDataModel model = getBean(SiteBO.class).loadByContext(context);
			if (model != null) {
				subfirmSynchronize(model, subfirms);
			}
		} catch (Throwable e) {
			logger.warn("Subfirms of this site are not synchronized.", e);
		}
	}

	/**
	 * Unchecked cast of whatever the WebContext cache returns for the given type.
	 */
	public <T> T getBean(Class<T> type) {
		return (T) WebContext.INSTANCE.cache().getBean(type);
	}

	private void subfirmSynchronize(SiteDataModel model, List<String> only) {
		FirmProfileBO firmProfileBO = getBean(FirmProfileBO.class);
		FirmProfileModel firmProfile = firmProfileBO.loadByDomain(model.getFirmContext(), model.getCloudDomain());
		if (firmProfile != null) {
			// The subfirm query is keyed by the parent firm's uuid, while the new profiles take
			// the site's uuid and name as their parent.
			SearchDTO subfirms = firmProfileBO.querySubfirm(firmProfile.getUuid());
			// A null result or a total of zero skips the loop entirely.
			if (subfirms != null && subfirms.getTotal() > 0) {
				SubFirmProfileBO subFirmProfileBO = getBean(SubFirmProfileBO.class);
				for (FirmProfileModel subFirm : (List<FirmProfileModel>) subfirms.getItems()) {
					// A sub-firm is copied only if it passes the filter and its firm context is
					// not already registered, so rerunning does not add duplicates. For example,
					// with only = ["a"], a sub-firm "b" is skipped and "a" is skipped once it is
					// registered.
					if ((only == null || only.contains(subFirm.getFirmContext())) && !subFirmProfileBO.prefixVerify(subFirm.getFirmContext())) {
						SubFirmProfile profile = new SubFirmProfile();
						profile.copyProfile(subFirm);
						profile.setParentID(model.getUuid());
						profile.setParentName(model.getName());
						profile.setPrefix(subFirm.getFirmContext());
						// Ids carried over by copyProfile are kept, and only an empty or null
						// profile id or ref code gets a new StringUUID token.
						if (!StringUtils.hasLength(profile.getProfileID())) {
							profile.setProfileID(StringUUID.uniqueToken());
						}
						if (!StringUtils.hasLength(profile.getFirmRefCode())) {
							profile.setFirmRefCode(StringUUID.uniqueToken());
						}
						subFirmProfileBO.add(profile);
					}
				}
			}
		}
	}

}
