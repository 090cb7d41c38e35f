/*
 * Answers `cms/firm/feature` with the `ServiceDTO` that the author context resolves for the firm
 * and action, serialized as JSON. When none is found, an empty `ServiceDTO` is sent instead, so
 * the response always holds an object.
 */
package com.inet.xportal.cms.web.dataservice;

import com.inet.xportal.sphere.data.ServiceDTO;
import com.inet.xportal.sphere.model.CMSFirm;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;

import java.util.Map;

import javax.inject.Named;

@XPortalDataService(description = "CMS service")
@XPortalPageRequest(uri = "cms/firm/feature", inherit = true, result = "json-xstream")
@Named(value = "cmsfirmfeature")
public class CMSFirmFeatureDataservice extends AuthorContextAbstraction {

	@Override
	protected final WebDataService biz(CMSFirm firm, AbstractBaseAction action, Map<String, Object> originParams)
			throws WebOSBOException {
		ServiceDTO dto = this.getServiceDTO(firm, action);
		if (dto == null)
			dto = new ServiceDTO();
		return new ObjectWebDataservice(dto);
	}

}
