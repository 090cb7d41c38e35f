/*
 * Looks up message keys for a language and returns them as a SearchDTO. The language comes from
 * the language parameter, or from the action's current language when it is absent. The group comes
 * from the group parameter, or covers every module in the web context cache when it is absent. A
 * null query result becomes an empty SearchDTO.
 */
package com.inet.xportal.nosql.web.dataservice;

import com.inet.xportal.nosql.web.bo.MessageKeyBO;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.XParamUtils;

import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.shiro.util.StringUtils;

@Named("messagekeys")
@XPortalDataService(description = "Message Keys service")
@XPortalPageRequest(uri = "message/keys", inherit = true, result = "json-xstream")
public class MessageKeysDataservice extends DataServiceMarker {
	
	@Inject
	private MessageKeyBO msgkeyBO;

	@Override
	protected WebDataService service(AbstractBaseAction action, Map<String, Object> params) throws WebOSBOException {
		String lang = XParamUtils.getString("language", params);
		if (!StringUtils.hasLength(lang)) { lang = action.getMultilangual(); }
		SearchDTO search = null;
		String group = XParamUtils.getString("group", params);
		if (!StringUtils.hasLength(group)) {
			// Without a group, the keys of all cached modules are fetched in one query.
			search = msgkeyBO.query(lang, WebContext.INSTANCE.cache().getModules());
		} else {
			search = msgkeyBO.query(lang, group);
		}
		if (search == null) { search = new SearchDTO<>(); }
		return new ObjectWebDataservice(search);
	}

}
