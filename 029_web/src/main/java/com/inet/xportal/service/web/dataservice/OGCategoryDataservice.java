/*
 * Returns a firm's remote category dictionary as a list of IndustryDictionary name and description
 * pairs. The remote URL is resolved by getAvailableFirms from the site id and the "firm" filter. A
 * null URL, or a remote reply with no collection, yields a null response, and remote failures are
 * wrapped in WebOSBOException.
 */
package com.inet.xportal.service.web.dataservice;

import com.inet.web.ws.dict.data.Dictionary;
import com.inet.web.ws.dict.data.DictionaryCollection;
import com.inet.xportal.service.web.bo.ServiceCategoryBO;
import com.inet.xportal.service.web.data.IndustryDictionary;
import com.inet.xportal.service.web.task.OGateCategoryTask;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.ListWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.XParamUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

/**
 * List categories dataservice
 * 
 */
@Named("ogcategory")
@XPortalDataService(description = "Onegate category service")
public class OGCategoryDataservice extends AbstractFirmDataservice {

	@Inject
	private ServiceCategoryBO categoryBO;

	@Override
	protected WebDataService service(final AbstractBaseAction action, final Map<String, Object> filters) throws WebOSBOException {
		// The "firm" value is passed exactly as read, so resolving it, or choosing a firm when it
		// is absent, is left to getAvailableFirms.
		String remoteUrl = getAvailableFirms(categoryBO, action.getSiteID(), XParamUtils.getString("firm", filters));
		if(remoteUrl == null) {
			return null;
		}

		DictionaryCollection dictionaries;
		try {
			// The task runs synchronously through call(). Its result is cast to
			// DictionaryCollection, so an unexpected type also ends as a WebOSBOException.
			dictionaries = (DictionaryCollection) new OGateCategoryTask(remoteUrl).call();
			if (dictionaries != null && dictionaries.getDictionarys() != null) {
				List<IndustryDictionary> categoires = new ArrayList<>();
				for (Dictionary och : dictionaries.getDictionarys()) {
					categoires.add(new IndustryDictionary(och.getName(), och.getDescription()));
				}
				return new ListWebDataservice(categoires);
			}
		} catch (Exception e) {
			throw new WebOSBOException(e.getMessage(), e);
		}
		return null;
	}

}
