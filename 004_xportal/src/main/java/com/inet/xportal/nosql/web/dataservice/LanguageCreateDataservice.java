/*
 * Registers a new language for the portal and, when it is activated, refreshes the language list.
 * The request must name a code that is present in the supported-language table and not yet
 * registered; each failed check records a violation and aborts. The new model takes its English
 * text from that table and its uuid from the store. Activation calls broadcast locally and sends a
 * cluster message naming this class. Broadcast rebuilds the configured language list from all
 * activated languages and pushes a translate event.
 */
package com.inet.xportal.nosql.web.dataservice;

import com.inet.xportal.nosql.web.LanguageSupported;
import com.inet.xportal.nosql.web.bo.LanguageModelBO;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.nosql.web.message.TranslateMessage;
import com.inet.xportal.nosql.web.model.LanguageModel;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.bo.PushEventBO;
import com.inet.xportal.web.cluster.ClusterMessage;
import com.inet.xportal.web.cluster.MessageBroadcaster;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.data.UUIDMessage;
import com.inet.xportal.web.data.ViolationDTO;
import com.inet.xportal.web.deployer.ConfigureLoader;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.BroadcastInvoke;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.XParamUtils;

import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.shiro.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Named("languagecreate")
@XPortalPageRequest(uri = "language/create", transaction = true, result = "json-xstream")
@XPortalDataService(roles = { "$firm_admin" }, description = "Language service")
public class LanguageCreateDataservice extends DataServiceMarker implements BroadcastInvoke {

	private static final Logger logger = LoggerFactory.getLogger(LanguageCreateDataservice.class);

	@Inject
	private LanguageModelBO languageBO;

	@Override
	protected WebDataService service(AbstractBaseAction action, Map<String, Object> xViewParam) throws WebOSBOException {
		String code = XParamUtils.getString("language", xViewParam);
		if (!StringUtils.hasLength(code)) {
			logger.error("Language is required");
			action.getViolation().add(new ViolationDTO("LANGUAGE", "LANGUAGE", 1, "LANGUAGE_MISSED"));
			throw new WebOSBOException("Bad request!");
		}

		if (!LanguageSupported.LANGUAGES.containsKey(code)) {
			logger.error("Language {} is not existed in supported list.", code);
			action.getViolation().add(new ViolationDTO("LANGUAGE", "LANGUAGE", 1, "LANGUAGE_NOT_SUPPORTED"));
			throw new WebOSBOException("Bad request!");
		}

		LanguageModel lang = languageBO.loadByCode(code);
		if (lang != null) {
			logger.error("Language {} is registered.", code);
			action.getViolation().add(new ViolationDTO("LANGUAGE", "LANGUAGE", 1, "LANGUAGE_IS_EXISTED"));
			throw new WebOSBOException("Bad request!");
		}

		lang = new LanguageModel();
		lang.setCode(code);
		// The activated parameter defaults to true, so a language is live unless the request says
		// otherwise.
		lang.setActivated(XParamUtils.getBoolean("activated", xViewParam, true));
		lang.setEnglishText(LanguageSupported.LANGUAGES.get(code));
		lang.setUuid(languageBO.add(lang));

		// An inactive language skips both the local refresh and the cluster message, so the
		// configured list is not rebuilt.
		if (lang.isActivated()) {
			UUIDMessage uuidMessage = new UUIDMessage(lang.getUuid(), action.getSiteID());
			broadcast(uuidMessage);
			MessageBroadcaster.INSTANCE.broadcast(new ClusterMessage("languagecreate", LanguageCreateDataservice.class, uuidMessage));
		}

		return new ObjectWebDataservice(lang);
	}

	@Override
	public void broadcast(Object message) {
		if (message instanceof UUIDMessage) {
			SearchDTO result = languageBO.queryActivated();
			// When no language is activated, the configured list and the push event are both left
			// unchanged.
			if (result != null && result.getTotal() > 0) {
				// Joins the activated codes with commas and splits them again, so activated en and
				// vi give "en,vi" and then [en, vi].
				String codes = "", br = "";
				for (LanguageModel item : (List<LanguageModel>) result.getItems()) {
					codes += (br + item.getCode());
					br = ",";
				}

				// set to system configure for website core framework
				ConfigureLoader.INSTANCE.ini().setLanguage(codes.split(","));

				TranslateMessage msg = new TranslateMessage();
				PushEventBO pushBO = WebContext.INSTANCE.cache().getBean(PushEventBO.class);
				pushBO.message(msg);
			}
		}
	}

}
