/*
 * Streams a firm's logo on "plugin/firmlogo/view", using the file download action and a cached
 * stream result. It copies the sub-firm's profile into a FirmProfileDTO, or the site's profile
 * when there is no sub-firm. It then passes the DTO and its logo to the FirmLogoService registered
 * under "firm-logo".
 */
package com.inet.xportal.module.web.plugin.dataservice;

import com.inet.xportal.module.web.plugin.FirmLogoService;
import com.inet.xportal.nosql.web.data.FirmProfileDTO;
import com.inet.xportal.nosql.web.model.SiteDataModel;
import com.inet.xportal.nosql.web.model.SubFirmProfile;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.action.FileDownloadAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.cache.factory.OverrideFactory;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;

import java.util.Map;

import javax.inject.Named;

/**
 * Firm logo viewing service.
 * 
 * 
 */
@Named("pluginfirmlogoview")
@XPortalDataService(description = "Firm logo service")
@XPortalPageRequest(uri = "plugin/firmlogo/view", inherit = true, action = "com.inet.xportal.web.action.FileDownloadAction", result = "stream-cache")
public class FirmLogoViewDataservice extends PluginSubfirmAbstraction {

	/**
	 * The service is resolved through OverrideFactory on each call, so whichever implementation is
	 * registered under "firm-logo" at that moment handles the request.
	 */
	protected final FirmLogoService logoService() {
		return OverrideFactory.INSTANCE.service(
				FirmLogoService.class, "firm-logo");
	}

	/**
	 * 
	 * @see com.inet.xportal.module.web.plugin.dataservice.PluginSubfirmAbstraction#service(com.inet.xportal.nosql.web.model.SiteDataModel,
	 *      com.inet.xportal.nosql.web.model.SubFirmProfile,
	 *      com.inet.xportal.web.action.AbstractBaseAction, java.util.Map)
	 */
	@Override
	protected WebDataService service(SiteDataModel site, SubFirmProfile firm,
			AbstractBaseAction action, Map<String, Object> parameter)
			throws WebOSBOException {
		FirmProfileDTO dto = new FirmProfileDTO();
		// The sub-firm profile takes precedence, and the site profile is used only when firm is
		// null.
		if (firm != null) {
			dto.copyProfile(firm);
		} else {
			dto.copyProfile(site);
		}
		logger.debug("FirmLogoViewDataservice {}", dto.getLogo());
		// The cast relies on the page annotation declaring FileDownloadAction as the action; any
		// other action type would throw ClassCastException here.
		return new ObjectWebDataservice(logoService().firmLogoView(
				(FileDownloadAction) action, dto, dto.getLogo()));
	}
}
