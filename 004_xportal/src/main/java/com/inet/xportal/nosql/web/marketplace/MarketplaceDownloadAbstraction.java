/*
 * Downloads a marketplace application into a temporary file and hands it to a subclass for
 * processing. service reads the application id and checks it. It then asks MarketplaceFactory to
 * write the package into the action's upload directory and passes the returned name and type, with
 * the file, to biz. The file is removed once biz returns or fails, so biz must finish all use of
 * the file before it returns.
 */
package com.inet.xportal.nosql.web.marketplace;

import com.inet.xportal.module.web.plugin.dataservice.PluginSubfirmAbstraction;
import com.inet.xportal.nosql.web.model.SiteDataModel;
import com.inet.xportal.nosql.web.model.SubFirmProfile;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.cache.ProxyServiceManager;
import com.inet.xportal.web.data.ViolationDTO;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.XParamUtils;

import java.io.File;
import java.util.Map;

import org.apache.shiro.util.StringUtils;

public abstract class MarketplaceDownloadAbstraction extends PluginSubfirmAbstraction {
	/**
	 * By default the id is read from the "application" input parameter; subclasses may override
	 * this.
	 */
	protected String application(SiteDataModel site, SubFirmProfile firm, AbstractBaseAction action,
			Map<String, Object> serviceInput) {
		return XParamUtils.getString("application", serviceInput);
	}

	protected abstract WebDataService biz(SiteDataModel site, SubFirmProfile firm, String application, String type,
			File applicationFile, AbstractBaseAction action, Map<String, Object> serviceInput) throws WebOSBOException;

	protected final WebDataService service(SiteDataModel site, SubFirmProfile firm, AbstractBaseAction action,
			Map<String, Object> serviceInput) throws WebOSBOException {
		try {
			String applicationId = application(site, firm, action, serviceInput);
			if (!StringUtils.hasLength(applicationId)) {
				logger.error("Application ID is required.");
				action.getViolation()
						.add(new ViolationDTO("APPLICATION_ID", "APPLICATION_ID", 1, "APPLICATION_ID_MISSED"));
				throw new WebOSBOException("Bad request!");
			}
			// The id becomes a bare file name, and comparing it with File.getName rejects any id
			// that contains a path. For example, "x/y" gives "x/y.tmp", whose name is "y.tmp", so
			// the check fails before anything is downloaded.
			String applicationFileName = applicationId + ".tmp";
			if (!applicationFileName.equals(new File(applicationFileName).getName())) {
				logger.error("Application ID is invalid.");
				action.getViolation().add(new ViolationDTO("APPLICATION", "APPLICATION", 1, "APPLICATION_FAIL"));
				throw new WebOSBOException("Bad request!");
			}
			MarketplaceFactory factory = ProxyServiceManager.INSTANCE
					.service(MarketplaceFactory.class);
			File applicationFile = new File(action.getUploadSaveDir(), applicationFileName);
			try {
				String[] application = factory.download(applicationId, applicationFile);
				// download must return at least two entries: index 0 goes to biz as the
				// application and index 1 as the type. A null or shorter array is reported as
				// APPLICATION_FAIL.
				if (application == null || application.length < 2) {
					logger.error("Application upload fail.");
					action.getViolation().add(new ViolationDTO("APPLICATION", "APPLICATION", 1, "APPLICATION_FAIL"));
					throw new WebOSBOException("Bad request!");
				}
				return biz(site, firm, application[0], application[1], applicationFile, action, serviceInput);
			} catch (WebOSBOException e) {
				throw e;
			} catch (Throwable e) {
				logger.error("Application upload fail.", e);
				action.getViolation().add(new ViolationDTO("APPLICATION", "APPLICATION", 1, "APPLICATION_FAIL"));
				throw new WebOSBOException("Bad request!");
			} finally {
				if (applicationFile.exists()) {
					applicationFile.delete();
				}
			}
		} catch (WebOSBOException e) {
			throw e;
		} catch (Throwable e) {
			logger.error("Proxy load fail.", e);
			action.getViolation().add(new ViolationDTO("PROXY", "PROXY", 1, "PROXY_FAIL"));
			throw new WebOSBOException("Bad request!");
		}
	}

}
