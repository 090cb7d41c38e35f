/*
 * Checks a site prefix and returns what it belongs to. A prefix held by SitePublishManager returns
 * a publish package built by ZipModule. Otherwise the CMS firm stored under that prefix is
 * returned, or an empty CMSFirm when there is none. A missing prefix is rejected.
 */
package com.inet.xportal.sphere.dataservice;

import com.inet.xportal.sphere.bo.CMSFirmBO;
import com.inet.xportal.sphere.cache.SitePublishManager;
import com.inet.xportal.sphere.model.CMSFirm;
import com.inet.xportal.sphere.utils.ZipModule;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.data.ViolationDTO;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.XParamUtils;

import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.shiro.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Named("cmsdesignprefixverify")
@XPortalDataService(description = "CMS Design service")
@XPortalPageRequest(uri = "cmsdesign/prefix/verify", inherit = true, result = "json-xstream")
public class CMSPrefixVerifyDataservice extends DataServiceMarker {

	private static final Logger logger = LoggerFactory.getLogger(CMSPrefixVerifyDataservice.class);

	@Inject
	private CMSFirmBO firmBO;

	@Override
	protected WebDataService service(AbstractBaseAction action, Map<String, Object> parameters) throws WebOSBOException {
		String prefix = XParamUtils.getString("prefix", parameters);
		// An absent or empty prefix records a PREFIX_MISSED violation on the action before
		// throwing, so the error reaches the caller alongside the exception.
		if (!StringUtils.hasLength(prefix)) {
			logger.error("Prefix is required.");
			action.getViolation().add(new ViolationDTO("PREFIX", "PREFIX", 1, "PREFIX_MISSED"));
			throw new WebOSBOException("Bad request!");
		}
		// Published sites are checked before the firm store, so a prefix that is both published
		// and stored as a firm returns the publish package and never loads the firm.
		if (SitePublishManager.INSTANCE.sites().contains(prefix)) {
			return new ObjectWebDataservice(ZipModule.sitePublishBuilder(prefix, action.getApplication(), ""));
		}
		CMSFirm cmsf = firmBO.loadByPrefix(prefix);
		// An unknown prefix is not an error; it returns a new CMSFirm with no fields set.
		if (cmsf == null) {
			cmsf = new CMSFirm();
		}
		return new ObjectWebDataservice(cmsf);
	}

}
