/*
 * Suggests translations of one message key from the base language into a requested target
 * language. The key comes from the bound request model and the target language from the invoker
 * map. Each of four checks (key present, language present, language differs from the base, base
 * entry exists) adds its own violation and throws a bad-request exception. Once all four pass, the
 * base text and the current site go to TranslateUtil.tips, and its suggestions are returned as a
 * list.
 */
package com.inet.xportal.nosql.web.dataservice;

import com.inet.xportal.cloud.bo.CloudServiceConfigBO;
import com.inet.xportal.nosql.web.bo.MessageKeyBO;
import com.inet.xportal.nosql.web.bo.SiteBO;
import com.inet.xportal.nosql.web.model.MessageKey;
import com.inet.xportal.nosql.web.util.TranslateUtil;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.data.ViolationDTO;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.interfaces.ListWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.XParamUtils;

import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.shiro.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The Class MessageKeyTipDataservice.
 */
@XPortalDataService(roles = "$firm_admin", description = "Resource Message service")
@XPortalPageRequest(uri = "messagekey/tips", result = "json-xstream")
@Named("messagekeytips")
public class MessageKeyTipDataservice extends DataServiceMarker {

	/** The Constant logger. */
	private static final Logger logger = LoggerFactory.getLogger(MessageKeyTipDataservice.class);

	/** The Constant BASE_LANGUAGE. */
	private static final String BASE_LANGUAGE = "vi";

	/** The message BO. */
	@Inject
	private MessageKeyBO messageBO;

	/** The service cfg BO. */
	@Inject
	private CloudServiceConfigBO serviceCfgBO;

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.inet.xportal.web.interfaces.DataServiceMarker#service(com.inet.
	 * xportal.web.action.AbstractBaseAction, java.util.Map)
	 */
	@Override
	protected WebDataService service(AbstractBaseAction action, Map<String, Object> invoker) throws WebOSBOException {
		MessageKey model = action.getModel(MessageKey.class);
		if (!StringUtils.hasLength(model.getMessageKey())) {
			logger.error("Message key is required");
			action.getViolation().add(new ViolationDTO("MESSAGE_KEY", "MESSAGE_KEY", 1, "MESSAGE_KEY_MISSED"));
			throw new WebOSBOException("Bad request!");
		}
		String language = XParamUtils.getString("language", invoker);
		if (!StringUtils.hasLength(language)) {
			logger.error("Language is required");
			action.getViolation().add(new ViolationDTO("LANGUAGE", "LANGUAGE", 1, "LANGUAGE_MISSED"));
			throw new WebOSBOException("Bad request!");
		}
		// equals is case-sensitive, so only the exact base code is rejected here.
		if (BASE_LANGUAGE.equals(language)) {
			logger.error("Language MUST BE NOT DUPLICATED with {}", BASE_LANGUAGE);
			action.getViolation().add(new ViolationDTO("LANGUAGE", "LANGUAGE", 1, "LANGUAGE_DUPLICATED"));
			throw new WebOSBOException("Bad request!");
		}
		// Tips need the base text as their source, so a key with no base-language entry is
		// rejected as MESSAGE_MISSED.
		MessageKey baseLanguage = messageBO.loadByKey(model.getMessageKey(), BASE_LANGUAGE);
		if (baseLanguage == null) {
			logger.error("Message {} is not found!", model.getMessageKey());
			action.getViolation().add(new ViolationDTO("MESSAGE_KEY", "MESSAGE_KEY", 1, "MESSAGE_MISSED"));
			throw new WebOSBOException("Bad request!");
		}
		// The source language is read from the loaded base entry rather than from the constant.
		// The site is loaded from the current context and passed to the translator along with both
		// languages and the base text.
		return new ListWebDataservice(TranslateUtil.tips(WebContext.INSTANCE.cache().getBean(SiteBO.class).loadByContext(),
				baseLanguage.getLanguage(), language, baseLanguage.getText()));
	}
}
