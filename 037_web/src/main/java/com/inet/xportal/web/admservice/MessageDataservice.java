package com.inet.xportal.web.admservice;

import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.cache.MessageResourceManager;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.interfaces.ListWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.model.TWPDataModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.inject.Named;

/**
 * Returns every message resource held in MessageResourceManager's cache as a list of TWPDataModel
 * entries. Unlike the menu list, it applies no site filter.
 */
@Named("resmsglist")
@XPortalDataService(roles = "$firm_admin", description = "Resource Message service")
@XPortalPageRequest(uri = "system/message/list", result = "json-xstream")
public class MessageDataservice extends DataServiceMarker {

	@Override
	protected WebDataService service(AbstractBaseAction action, Map<String, Object> params)
			throws WebOSBOException {
		List<TWPDataModel> nm = new ArrayList<>();
		// When the cache is empty, key iteration is skipped and an empty list is returned.
		if (MessageResourceManager.INSTANCE.cache().cacheSize() > 0) {
			for (String key : MessageResourceManager.INSTANCE.cache().getKeys()) {
				TWPDataModel model = MessageResourceManager.INSTANCE.cache().getItem(key);
				// Null cache items are dropped rather than added, so the list holds only real
				// entries.
				if (model != null) 
					nm.add(model);
			}
		}
		return new ListWebDataservice<TWPDataModel>(nm);
	}

}
