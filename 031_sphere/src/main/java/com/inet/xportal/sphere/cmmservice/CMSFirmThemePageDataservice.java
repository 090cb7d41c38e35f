/*
 * Lists the pages defined for the firm service's theme by calling templateBO.pageOfTheme. It
 * returns an empty SearchDTO when that lookup yields null. The injected template business object
 * is the only collaborator beyond the inherited base class.
 */
package com.inet.xportal.sphere.cmmservice;

import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.sphere.bo.CMSTemplateBO;
import com.inet.xportal.sphere.data.ServiceDTO;
import com.inet.xportal.sphere.dataservice.CMSFirmThemeAbstract;
import com.inet.xportal.sphere.model.CMSFirm;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;

import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

/**
 * Get pages of the firm theme.
 * 
 */
@Named("cmsfirmthemepages")
@XPortalDataService(roles = "$firm_user", description = "CMSFirm service")
@XPortalPageRequest(uri = "cmsfirm/theme/pages", inherit = true, result = "json-xstream")
public class CMSFirmThemePageDataservice extends CMSFirmThemeAbstract {

	/**
	 * Template business object to manage slot of the content templates.
	 */
	@Inject
	private CMSTemplateBO templateBO;

	@Override
	protected WebDataService service(CMSFirm cmsfirm, ServiceDTO cmsDto, AbstractBaseAction action,
			Map<String, Object> cmsParams) throws WebOSBOException {
		// The flag is passed as false on every request. The raw SearchDTO type is kept because the
		// item type is not fixed here.
		SearchDTO pages = templateBO.pageOfTheme(cmsDto.getTheme(), false);
		// A null result is replaced so the JSON response always has the search shape.
		if (pages == null) {
			pages = new SearchDTO();
		}
		return new ObjectWebDataservice(pages);
	}
}
