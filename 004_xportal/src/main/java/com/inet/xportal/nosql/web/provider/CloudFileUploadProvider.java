/*
 * Upload filter that decides whether a multi-file upload is accepted, first against site
 * restriction rules and then against the logged-in account's size cap. acceptFile counts the
 * non-null files and their total bytes into a properties map, then asks RestrictionFactory whether
 * the UPLOAD rules restrict the request for the site's firm. If they do not, it checks the
 * account's maxSizeAllowed. A rejection adds an UPLOAD_LIMITED violation to the action and returns
 * false; otherwise the parent filter's checks decide.
 */
package com.inet.xportal.nosql.web.provider;

import com.inet.xportal.nosql.web.bo.AccountBO;
import com.inet.xportal.nosql.web.bo.SiteBO;
import com.inet.xportal.nosql.web.model.AccountDataModel;
import com.inet.xportal.nosql.web.model.SiteDataModel;
import com.inet.xportal.nosql.web.util.SiteProfileUtil;
import com.inet.xportal.web.action.FileUploadAction;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.data.ViolationDTO;
import com.inet.xportal.web.filter.FileUploadFilter;
import com.inet.xportal.web.license.RestrictionFactory;
import com.inet.xportal.web.util.SecurityUtil;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.shiro.util.CollectionUtils;
import org.apache.shiro.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Prevent uploading more than file limited
 * 
 *
 */
public class CloudFileUploadProvider extends FileUploadFilter {

	private static final Logger logger = LoggerFactory.getLogger(CloudFileUploadProvider.class);

	@Override
	public boolean acceptFile(FileUploadAction action) {

		if (action != null && !CollectionUtils.isEmpty(action.getFileUpload())) {

			int fileNo = 0;
			long totalSize = 0;
			Map<String, Object> properties = new HashMap<String, Object>();
			// This counts every list entry, null ones included, while the per-file keys below
			// count only non-null files.
			properties.put("maxFileNoAllowed", action.getFileUpload().size());
			for (File file : (List<File>) (List) action.getFileUpload()) {
				if (file != null) {

					totalSize += file.length();
					// Keys run file-0, file-1 and so on in list order, with null entries skipped
					// and not numbered.
					properties.put("file-" + fileNo, file.length());
					fileNo++;
				}
			}
			properties.put("maxTotalAllowed", totalSize);

			SiteBO bo = (SiteBO) WebContext.INSTANCE.cache().getBean(SiteBO.class);
			SiteDataModel site = bo.load(action.getSiteID());

			boolean restriction = RestrictionFactory.INSTANCE.restriction(new String[] { "UPLOAD" }, action,
					SiteProfileUtil.getFirmFQN(site, action.getFirmPrefix()), properties);

			if (restriction) {

				logger.warn("The upload request is limited by rules!");
				action.getViolation().add(
						new ViolationDTO("UPLOAD_LIMITED", "UPLOAD_LIMITED", 2, "UPLOAD_LIMITED"));

				return false;
			} else {

				try {
					String username = SecurityUtil.getPrincipal();
					if (StringUtils.hasLength(username)) {

						AccountBO userBO = (AccountBO) WebContext.INSTANCE.cache().getBean(AccountBO.class);
						AccountDataModel user = userBO.loadByUserPrefix(username, action.getFirmPrefix(), action.getSitePrefix());
						logger.debug("filter with account {} has object: {}", username, user);

						if (user != null) {

							if (user.getMaxSizeAllowed() > 0) {

								logger.debug("acceptFile with user: {}", username);

								// maxSizeAllowed is in megabytes, and the long literals keep the
								// product in long arithmetic; for example 5 gives 5242880 bytes,
								// so a 6000000-byte total is rejected. A value of zero or below
								// means no cap.
								if (user.getMaxSizeAllowed() * 1024L * 1024L < totalSize) {
									logger.warn("The upload request is limited by rules!");
									action.getViolation().add(new ViolationDTO("UPLOAD_LIMITED",
											"UPLOAD_LIMITED", 2, "UPLOAD_LIMITED"));

									return false;
								}
							}
						}
					}

				} catch (Throwable t) {
					// Any failure while resolving the user or the account is only logged, and the
					// request falls through to the parent filter.
					logger.warn("Fail with user context! {}", t);
				}

				return super.acceptFile(action);
			}
		}

		// A null action or an empty upload list is accepted without any check.
		return true;
	}
}
