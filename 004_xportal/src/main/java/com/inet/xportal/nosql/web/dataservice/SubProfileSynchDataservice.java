/*
 * Synchronizes sub-firm profiles on request. It reads the "subfirm" parameter and rejects an
 * absent or empty value. Otherwise it splits the value on commas and hands the list, with the
 * cached web context, to the subfirm service from the configuration loader. It then returns a
 * fixed "SUCCESS" object. For example, "a,b" becomes ["a","b"]. "a,,b" keeps the empty middle
 * entry, while trailing empty entries are dropped by split.
 */
package com.inet.xportal.nosql.web.dataservice;

import com.inet.xportal.nosql.web.bo.SubFirmProfileBO;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.data.ViolationDTO;
import com.inet.xportal.web.deployer.ConfigureLoader;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.XParamUtils;

import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.shiro.util.CollectionUtils;
import org.apache.shiro.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Sub profile dataservice
 */
@Named("firmtaskprofilesync")
@XPortalDataService(roles = "$firm_admin", description = "SubFirm service")
@XPortalPageRequest(uri = "firmtask/profilesync", transaction = true, result = "json-xstream")
public class SubProfileSynchDataservice extends DataServiceMarker {
	private static Logger logger = LoggerFactory
			.getLogger(SubProfileSynchDataservice.class);
	
	@Inject
	private SubFirmProfileBO subfirmBO;

	@Override
	protected WebDataService service(AbstractBaseAction base,
			Map<String, Object> param) throws WebOSBOException {
		String subfirm = XParamUtils.getString("subfirm", param);
		// hasLength is false for both null and an empty string, but a value made only of spaces
		// passes.
		if(!StringUtils.hasLength(subfirm)) {
			logger.error("Firm prefix is required." );
			// The violation is recorded on the action before the exception is thrown, so the
			// failed request carries the FIRM_PREFIX_MISSED reason.
			base.getViolation().add(new ViolationDTO("FIRM_PREFIX", "FIRM_PREFIX", 1, "FIRM_PREFIX_MISSED"));
			// Throwing ends the request here, so the synch call below is never reached without a
			// prefix list.
			throw new WebOSBOException("Bad request!");
		}
		// subfirm holds a comma separated list of firm prefixes
		ConfigureLoader.INSTANCE.ini().getSubfirmService().synch(WebContext.INSTANCE.cache().getWebContext(), CollectionUtils.asList(subfirm.split(",")));
		return new ObjectWebDataservice("SUCCESS");
	}

}
