/*
 * Serves a paged list of message keys for one language, using the base language "vi" when the
 * request gives none. For any other language it runs a second lookup of the same keys in the base
 * language and pairs each row with its base text, so source and translation come back side by
 * side. The result is always wrapped as an object response, and a null query result becomes an
 * empty SearchDTO.
 */
package com.inet.xportal.nosql.web.dataservice;

import com.inet.xportal.nosql.web.bo.MessageKeyBO;
import com.inet.xportal.nosql.web.data.MessageKeyDTO;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.nosql.web.model.MessageKey;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.XParamUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.shiro.util.StringUtils;

/**
 * The Class MessageKeyDataservice.
 */
@XPortalDataService(roles = "$firm_admin", description = "Resource Message service")
@XPortalPageRequest(uri = "messagekey/list", result = "json-xstream")
@Named("messagekeylist")
public class MessageKeyDataservice extends DataServiceMarker {

	/** The Constant BASE_LANGUAGE. */
	private static final String BASE_LANGUAGE = "vi";

	/** The message bo. */
	@Inject
	private MessageKeyBO messageBO;

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.inet.xportal.web.interfaces.DataServiceMarker#service(com.inet.
	 * xportal.web.action.AbstractBaseAction, java.util.Map)
	 */
	@SuppressWarnings("unchecked")
	@Override
	protected WebDataService service(AbstractBaseAction action, Map<String, Object> invoker) throws WebOSBOException {
		// hasLength treats null and empty the same, so both fall back to the base language.
		String language = XParamUtils.getString("language", invoker);
		if (!StringUtils.hasLength(language)) {
			language = BASE_LANGUAGE;
		}
		// The offset is page number times page size: page 0 with size 20 starts at row 0, and page
		// 2 starts at row 40.
		int pageSize = getPageSize(invoker);
		SearchDTO result = messageBO.query(language, XParamUtils.getString("group", invoker),
				XParamUtils.getString("keyword", invoker), getPageNumber(invoker) * pageSize, pageSize);
		// The base language itself, a null result and an empty result all skip the pairing and go
		// back unchanged.
		if (!BASE_LANGUAGE.equalsIgnoreCase(language) && result != null && result.getTotal() > 0) {
			// LinkedHashMap keeps the rows in page order; if a key appears twice on one page, the
			// later row replaces the earlier one.
			Map<String, MessageKey> items = new LinkedHashMap<>();
			for (MessageKey messageKey : (List<MessageKey>) result.getItems()) {
				items.put(messageKey.getMessageKey(), messageKey);
			}
			// One batch lookup by all keys on the page fetches the base texts, rather than one
			// query per row.
			SearchDTO baseResult = messageBO.query(BASE_LANGUAGE, items.keySet());
			// If no base entry matches any key, the plain first result is returned instead of
			// DTOs.
			if (baseResult != null && baseResult.getTotal() > 0) {
				Map<String, String> baseTexts = new HashMap<>();
				for (MessageKey base : (List<MessageKey>) baseResult.getItems()) {
					baseTexts.put(base.getMessageKey(), base.getText());
				}
				List<MessageKeyDTO> dtos = new ArrayList<>();
				for (MessageKey messageKey : items.values()) {
					// Rows follow the order of the page; a key with no base entry is kept without
					// source text. The total is still the first query's total.
					dtos.add(new MessageKeyDTO(messageKey, baseTexts.get(messageKey.getMessageKey())));
				}
				return new ObjectWebDataservice(new SearchDTO<MessageKeyDTO>(dtos, result.getTotal()));
			}
		}
		return result != null ? new ObjectWebDataservice(result) : new ObjectWebDataservice(new SearchDTO<>());
	}
}
