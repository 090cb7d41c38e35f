/*
 * Fetches the agency dictionary of one firm from its remote service and returns each entry as an
 * IndustryDictionary of name and description. The firm is the "firm" filter or, when only
 * "_default" is given, the site's first firm. A missing firm parameter gets the MISSING-FIRM
 * marker. A firm that is not found or has no remote URI yields a null response.
 */
package com.inet.xportal.service.web.dataservice;

import com.inet.base.util.StringUtils;
import com.inet.web.ws.dict.data.Dictionary;
import com.inet.web.ws.dict.data.DictionaryCollection;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.service.web.bo.AdministrativeFirmBO;
import com.inet.xportal.service.web.data.IndustryDictionary;
import com.inet.xportal.service.web.model.AdministrativeFirmModel;
import com.inet.xportal.service.web.task.OGateAgencyTask;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.data.IdentityDTO;
import com.inet.xportal.web.exception.WebOSBOException;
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
 * List onegate agency dataservice
 * 
 */
@Named("ogagency")
@XPortalDataService(description = "Onegate agency service")
@XPortalPageRequest(uri = "og/agency", dispatch = true, result = "json-xstream")
public class OGAgencyDataservice extends AbstractFirmDataservice {

	@Inject
	private AdministrativeFirmBO admtFirmBO;

	@Override
	protected WebDataService service(final AbstractBaseAction action, final Map<String, Object> filters) throws WebOSBOException {
		String firm = XParamUtils.getString("firm", filters);
		String defaultfirm = XParamUtils.getString("_default", filters);
		if (!StringUtils.hasLength(firm) && !StringUtils.hasLength(defaultfirm)) {
			return new ObjectWebDataservice(new IdentityDTO("MISSING-FIRM"));
		}

		AdministrativeFirmModel firmModel = null;
		// When only "_default" is present, the first firm of the site query is used. An empty
		// query leaves firmModel null, and the next check then returns null.
		if (!StringUtils.hasLength(firm) && StringUtils.hasLength(defaultfirm)) {
			SearchDTO<AdministrativeFirmModel> models = admtFirmBO.query(action.getSiteID());
			if (models != null && models.getItems() != null && models.getItems().size() > 0) {
				firmModel = models.getItems().get(0);
			}
		} else if (StringUtils.hasLength(firm)) {
			firmModel = admtFirmBO.load(firm);
		}

		// Without a remote URI there is no source to ask. Unlike the administrative listing, there
		// is no local fallback here.
		if( firmModel == null || !StringUtils.hasLength(firmModel.getRemoteURI())) {
			return null;
		}

		DictionaryCollection dictionaries;
		try {
			System.out.println("??????");
			// call() runs the remote task on this thread, and the cast expects a
			// DictionaryCollection back.
			dictionaries = (DictionaryCollection) new OGateAgencyTask(firmModel.getRemoteURI()).call();
			System.out.println("URL ....." + firmModel.getRemoteURI());
			if (dictionaries != null && dictionaries.getDictionarys() != null) {
				List<IndustryDictionary> categoires = new ArrayList<>();
				for (Dictionary och : dictionaries.getDictionarys()) {
					System.out.println("item..." + och.getName());
					categoires.add(new IndustryDictionary(och.getName(), och.getDescription()));
				}
				return new ListWebDataservice(categoires);
			}
		} catch (Exception e) {
			// Any failure, including a failed cast, is rethrown with a fixed message, and the
			// original exception is kept as the cause.
			throw new WebOSBOException("Could not load the agents data.", e);
		}
		return null;
	}

}
