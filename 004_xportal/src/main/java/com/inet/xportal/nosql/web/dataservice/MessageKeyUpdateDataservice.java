/*
 * Saves the text of one message key in one language and refreshes the message resources
 * afterwards. The key must already exist in the base language, and its group is copied onto the
 * incoming model. A change to the base text replaces the stored entry and pushes a
 * TranslateMessage event. A change in another language records the given text as a suggestion, or
 * fetches a machine translation when no text came in, then updates the existing row or adds a new
 * one. Each branch that saves ends by broadcasting a UUIDMessage locally and across the cluster,
 * and broadcast redeploys the bundles the same way the delete service does.
 */
package com.inet.xportal.nosql.web.dataservice;

import com.inet.xportal.cloud.bo.CloudServiceConfigBO;
import com.inet.xportal.nosql.web.model.Multilangual;
import com.inet.xportal.nosql.web.bo.MessageKeyBO;
import com.inet.xportal.nosql.web.bo.SiteBO;
import com.inet.xportal.nosql.web.message.TranslateMessage;
import com.inet.xportal.nosql.web.model.MessageKey;
import com.inet.xportal.nosql.web.util.TranslateUtil;
import com.inet.xportal.util.FileUtil;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.bo.PushEventBO;
import com.inet.xportal.web.cache.ScriptBundleManager;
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
import com.opensymphony.xwork2.util.LocalizedTextUtil;

import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.shiro.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The Class MessageKeyUpdateDataservice.
 */
@XPortalDataService(roles = "$firm_admin", description = "Resource Message service")
@XPortalPageRequest(uri = "messagekey/update", result = "json-xstream", transaction = true)
@Named("messagekeyupdate")
public class MessageKeyUpdateDataservice extends DataServiceMarker implements BroadcastInvoke {

	/** The Constant logger. */
	private static final Logger logger = LoggerFactory.getLogger(MessageKeyUpdateDataservice.class);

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
	 * @see com.inet.xportal.web.interfaces.DataServiceMarker#service(com.inet.xportal.web.action.AbstractBaseAction, java.util.Map)
	 */
	@Override
	protected WebDataService service(AbstractBaseAction action, Map<String, Object> invoker) throws WebOSBOException {
		MessageKey model = action.getModel(MessageKey.class);
		if (!StringUtils.hasLength(model.getMessageKey())) {
			logger.error("Message key is required");
			action.getViolation().add(new ViolationDTO("MESSAGE_KEY", "MESSAGE_KEY", 1, "MESSAGE_KEY_MISSED"));
			throw new WebOSBOException("Bad request!");
		}
		// The language is read from the model here, not from a request parameter as in the list
		// and tips services.
		if (!StringUtils.hasLength(model.getLanguage())) {
			logger.error("Language is required");
			action.getViolation().add(new ViolationDTO("LANGUAGE", "LANGUAGE", 1, "LANGUAGE_MISSED"));
			throw new WebOSBOException("Bad request!");
		}
		MessageKey baseLanguage = messageBO.loadByKey(model.getMessageKey(), BASE_LANGUAGE);
		if (baseLanguage == null) {
			logger.error("Message {} is not found!", model.getMessageKey());
			action.getViolation().add(new ViolationDTO("MESSAGE_KEY", "MESSAGE_KEY", 1, "MESSAGE_MISSED"));
			throw new WebOSBOException("Bad request!");
		}
		// The group is always taken from the base entry, so a save in any language cannot move a
		// key into another group.
		model.setGroup(baseLanguage.getGroup());
		if (BASE_LANGUAGE.equals(model.getLanguage())) {
			// nothing changed in the base language text
			if (!StringUtils.hasLength(model.getText()) || baseLanguage.getText().equals(model.getText())) {
				return new ObjectWebDataservice(baseLanguage);
			}
			// The base entry is removed by key and added again rather than updated in place. It
			// gets the uuid returned by add, and that uuid is what the broadcast carries.
			messageBO.removeByKey(model.getMessageKey());
			// locked is stamped with the current time in milliseconds on every save path.
			model.setLocked(System.currentTimeMillis());
			model.setUuid(messageBO.add(model));
			// The push event carries the new base text, its language, the configured language
			// list, the group and the key.
			TranslateMessage translate = new TranslateMessage();
			translate.setText(model.getText());
			translate.setLanguage(model.getLanguage());
			translate.setMultilangual(ConfigureLoader.INSTANCE.ini().getLanguage());
			translate.setGroup(model.getGroup());
			translate.setMessageKey(model.getMessageKey());
			WebContext.INSTANCE.cache().getBean(PushEventBO.class).message(translate);
		} else {
			if (StringUtils.hasLength(model.getText())) {
				// When text is given, the base text and the new text are passed on as a suggestion
				// pair, and the given text is saved as it is.
				TranslateUtil.suggestion(baseLanguage.getLanguage(), model.getLanguage(), baseLanguage.getText(), model.getText());
			} else {
				// Without text, a machine translation fills it in. If that yields null or empty
				// text, the model keeps its empty text and is saved that way.
				Multilangual translate = TranslateUtil.translation(WebContext.INSTANCE.cache().getBean(SiteBO.class).loadByContext(),
						baseLanguage.getLanguage(), model.getLanguage(), baseLanguage.getText());
				if (translate != null && StringUtils.hasLength(translate.getText())) {
					model.setText(translate.getText());	
				}				
			}
			// An existing row for this key and language is updated in place and keeps its uuid;
			// otherwise a new row is added.
			MessageKey language = messageBO.loadByKey(model.getMessageKey(), model.getLanguage());
			if (language != null) {
				language.setText(model.getText());
				language.setLocked(System.currentTimeMillis());
				messageBO.update(language.getUuid(), language);
				model.setUuid(language.getUuid());
			} else {
				model.setLocked(System.currentTimeMillis());
				model.setUuid(messageBO.add(model));
			}
		}
		// The message carries the uuid of the saved row together with the site ID.
		UUIDMessage message = new UUIDMessage(model.getUuid(), action.getSiteID());
		broadcast(message);
		MessageBroadcaster.INSTANCE.broadcast(
				new ClusterMessage("messagekeyupdate", MessageKeyUpdateDataservice.class, message));
		return new ObjectWebDataservice(model);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.inet.xportal.web.interfaces.BroadcastInvoke#broadcast(java.lang.Object
	 * )
	 */
	@Override
	public void broadcast(Object message) {
		if (message instanceof UUIDMessage) {
			String path = FileUtil.pathBuilder(WebContext.INSTANCE.cache().getWebPath(),
					new String[] { "WEB-INF", "classes" });
			messageBO.resourceDeploy(path);
			LocalizedTextUtil.addDefaultResourceBundle("icloudplatform-message");
			ScriptBundleManager.INSTANCE.bundle().removeAll();
			LocalizedTextUtil.setReloadBundles(true);
		}
	}
}
