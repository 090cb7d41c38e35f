/*
 * Returns the industry list of one named firm, read from the firm's remote category dictionary. It
 * needs an explicit "firm" value and has no default. It sorts out three cases before any remote
 * call: a MISSING-FIRM marker, a FIRM-NOT-EXIST marker, and an empty list for a firm without a
 * remote URI.
 */
package com.inet.xportal.service.web.dataservice;

import com.inet.base.util.StringUtils;
import com.inet.web.ws.dict.data.Dictionary;
import com.inet.web.ws.dict.data.DictionaryCollection;
import com.inet.xportal.service.web.bo.AdministrativeFirmBO;
import com.inet.xportal.service.web.data.IndustryDictionary;
import com.inet.xportal.service.web.model.AdministrativeFirmModel;
import com.inet.xportal.service.web.task.OGateCategoryTask;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.data.IdentityDTO;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.interfaces.ListWebDataservice;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.XParamUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

/**
 * List onegate industry dataservice
 * 
 */
@Named("ogindustry")
@XPortalDataService(description = "Onegate industry service")
@XPortalPageRequest(uri = "og/industry", dispatch = true, result = "json-xstream")
public class OGIndustryDataservice extends DataServiceMarker {

	@Inject
	private AdministrativeFirmBO admtFirmBO;

	@Override
	protected WebDataService service(final AbstractBaseAction action, final Map<String, Object> filters) throws WebOSBOException {
		String firm = XParamUtils.getString("firm", filters);

		if ( !StringUtils.hasLength(firm) ) {
			return new ObjectWebDataservice(new IdentityDTO("MISSING-FIRM"));
		}

		AdministrativeFirmModel firmModel = admtFirmBO.load(firm);
		if ( firmModel == null ) {
			return new ObjectWebDataservice(new IdentityDTO("FIRM-NOT-EXIST"));
		}

		// The list is created up front so that one instance serves as the empty reply for firms
		// without a remote URI and as the container filled from the remote collection.
		List<IndustryDictionary> categoires = new ArrayList<>();
		if ( !StringUtils.hasLength(firmModel.getRemoteURI()) ) {
			return new ListWebDataservice(categoires);
		}

		DictionaryCollection dictionaries;
		try {
			// This uses the category task on the firm's remote URI, and each remote dictionary
			// entry becomes an IndustryDictionary of name and description.
			dictionaries = (DictionaryCollection) new OGateCategoryTask(firmModel.getRemoteURI()).call();
			if (dictionaries != null && dictionaries.getDictionarys() != null) {
				for (Dictionary dictionary : dictionaries.getDictionarys()) {
					categoires.add(new IndustryDictionary(dictionary.getName(), dictionary.getDescription()));
				}
				return new ListWebDataservice(categoires);
			}
		} catch (Exception e) {
			throw new WebOSBOException(e.getMessage(), e);
		}
		// This is reached only when the remote call returns no collection or no entries. A remote
		// firm can therefore yield null, while a firm without a remote URI yields an empty list.
		return null;
	}

}
