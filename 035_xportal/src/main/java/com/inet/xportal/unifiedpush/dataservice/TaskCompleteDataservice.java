package com.inet.xportal.unifiedpush.dataservice;

import com.inet.xportal.nosql.web.model.ClientPairKey;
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
import com.inet.xportal.web.util.JSONUtils;
import com.inet.xportal.web.util.RestEasy3Util;
import com.inet.xportal.web.util.XParamUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.shiro.util.StringUtils;

@Named("unifiedpushtaskcomplete")
@XPortalDataService(roles = "$firm_user", description = "Unified Push service")
@XPortalPageRequest(uri = "tasks/todo/complete", result = "json-xstream")
public class TaskCompleteDataservice extends AbstractDataServiceMarker {

	@Inject
	private PushEventBO eventBO;

	@Override
	protected WebDataService service(AbstractBaseAction action, Map<String, Object> params) throws WebOSBOException {
		// The id is checked before the key lookup, so a request without it fails even for a user
		// who has no key pair.
		String taskUuid = XParamUtils.getString("task", params);
		if (!StringUtils.hasLength(taskUuid)) {
			logger.error("Task ID is required");
			throw new WebOSBOException("Bad request!");
		}

		ClientPairKey apikey = this.loadApiKey();
		if (apikey == null) {
			return new ObjectWebDataservice(new TodoMessage());
		}

		try {
			Map<String, String> searchParams = new HashMap<>();
			searchParams.put("_apikey", apikey.getApikey());
			searchParams.put("_seckey", apikey.getSecretkey());
			logger.debug("Get Unified path {}", pushBO.getUnifiedServer());
			String servicePath = pushBO.getUnifiedServer();
			if (servicePath.endsWith("/")) {
				servicePath += "service/task/complete";
			} else {
				servicePath += "/service/task/complete";
			}
			// The id is percent-encoded as one path segment. For example, "t 1" gives a path
			// ending in service/task/complete/t%201.
			servicePath += "/" + pathSegment(taskUuid);
			logger.debug("Request to server: {}", servicePath);
			// status defaults to true when it is absent, so a call without it sends true.
			String value = RestEasy3Util.postJson(servicePath, searchParams,
					XParamUtils.getBoolean("status", params, Boolean.valueOf(true)));
			logger.debug("Value :{}", value);
			TodoMessage task = JSONUtils.toObject(value, TodoMessage.class);
			// The event is published only for a parsed task that has a uuid, and only when
			// callback is absent or true.
			if (task != null && StringUtils.hasLength(task.getUuid())
					&& XParamUtils.getBoolean("callback", params, true)) {
				ApplicationMessage message = new ApplicationMessage();
				message.setAction(TodoActionType.MODIFY.name());
				message.getTasks().add(task);
				eventBO.message(message);
			}

			return new ObjectWebDataservice(task == null ? new TodoMessage() : task);
		} catch (Throwable e) {
			logger.error("Task {} completed fail. {}", taskUuid, e);
			throw new WebOSBOException("Bad request!");
		}
	}

	/**
	 * Uses the same encoding as the read-mark service: form encoding with %20 for spaces, and a
	 * bare "." or ".." escaped to %2E so the id cannot act as a relative path step. UTF-8 always
	 * exists, so the catch only handles the checked exception.
	 */
	private static String pathSegment(String value) {
		try {
			String encoded = URLEncoder.encode(value, "UTF-8").replace("+", "%20");
			if (".".equals(encoded) || "..".equals(encoded)) {
				return encoded.replace(".", "%2E");
			}
			return encoded;
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

}
