package com.inet.xportal.unifiedpush.dataservice;

import com.inet.xportal.nosql.web.model.ClientPairKey;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.nosql.web.util.SearchDTOUtil;
import com.inet.xportal.unifiedpush.data.ApplicationMessage;
import com.inet.xportal.unifiedpush.data.TodoActionType;
import com.inet.xportal.unifiedpush.model.TodoMessage;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.bo.PushEventBO;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.RestEasy3Util;
import com.inet.xportal.web.util.XParamUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

@Named("unifiedpushtaskcplremove")
@XPortalDataService(roles = "$firm_user", description = "Unified Push service")
@XPortalPageRequest(uri = "tasks/todo/cplremove", result = "json-xstream")
public class TaskComplRemoveDataservice extends AbstractDataServiceMarker {

	/**
	 * Used only to publish the REMOVE event after a successful call.
	 */
	@Inject
	private PushEventBO eventBO;

	@Override
	protected WebDataService service(AbstractBaseAction action, Map<String, Object> params) throws WebOSBOException {
		ClientPairKey apikey = this.loadApiKey();
		if (apikey == null) {
			return new ObjectWebDataservice(new SearchDTO());
		}
		try {
			Map<String, String> searchParams = new HashMap<>();
			searchParams.put("_apikey", apikey.getApikey());
			searchParams.put("_seckey", apikey.getSecretkey());
			logger.debug("Get Unified path {}", pushBO.getUnifiedServer());
			String servicePath = pushBO.getUnifiedServer();
			if (servicePath.endsWith("/")) {
				servicePath += "service/task/cplremove";
			} else {
				servicePath += "/service/task/cplremove";
			}
			logger.debug("Request to server: {}", servicePath);
			String value = RestEasy3Util.postJson(servicePath, searchParams);
			logger.debug("Value :{}", value);
			// Items are read as TodoMessage, as unifiedpushmsghello reads its MessageOffline items.
			SearchDTO retval = SearchDTOUtil.convert(value, TodoMessage.class);
			// The event is sent only when the server returned at least one item and the callback
			// parameter is absent or true. For example, callback=false still returns the list but
			// sends no event.
			if (retval != null && retval.getTotal() > 0
					&& XParamUtils.getBoolean("callback", params, true)) {
				// One message carries all returned tasks, rather than one event per task.
				ApplicationMessage message = new ApplicationMessage();
				message.setAction(TodoActionType.REMOVE.name());
				for (TodoMessage item : (List<TodoMessage>) retval.getItems()) {
					message.getTasks().add(item);
				}
				eventBO.message(message);
			}
			// A null conversion result is replaced by an empty SearchDTO, so the page always
			// receives an object.
			return new ObjectWebDataservice(retval == null ? new SearchDTO() : retval);
		} catch (Throwable e) {
			logger.error("Task remove fail. {}", e);
			throw new WebOSBOException("Bad request!");
		}

	}

}
