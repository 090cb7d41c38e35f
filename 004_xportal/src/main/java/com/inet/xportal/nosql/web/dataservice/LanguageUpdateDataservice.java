/*
 * Updates one language, chosen by its code, setting its activated flag and native text from the
 * request. service checks and loads the model, applies the changes and saves it. Only if the
 * activated flag changed does it refresh the active language list, directly on this node through
 * broadcast and for other nodes through a ClusterMessage. broadcast rebuilds the configured
 * language array from the stored activated languages and pushes a TranslateMessage to update
 * pages.
 */
package com.inet.xportal.nosql.web.dataservice;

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

/**
 * Save language
 */
@Named("languageupdate")
@XPortalDataService(roles = { "$firm_admin" }, description = "Language service")
@XPortalPageRequest(uri = "language/update", transaction = true, result = "json-xstream")
public class LanguageUpdateDataservice extends DataServiceMarker implements BroadcastInvoke {

    private static final Logger logger = LoggerFactory.getLogger(LanguageCreateDataservice.class);

    @Inject
    private LanguageModelBO languageBO;

    /**
     * {@inheritDoc}
     */
    @Override
    protected WebDataService service(AbstractBaseAction action, Map<String, Object> param) throws WebOSBOException {
        String lang = XParamUtils.getString("language", param);
        // An empty code and an unknown code both end in a violation plus WebOSBOException, so
        // nothing is saved for a bad request.
        if (!StringUtils.hasLength(lang)) {
            logger.error("Language is required");
            action.getViolation().add(new ViolationDTO("LANGUAGE", "LANGUAGE", 1, "LANGUAGE_MISSED"));
            throw new WebOSBOException("Bad request!");
        }
        LanguageModel language = this.languageBO.loadByCode(lang);
        if (null == language) {
            logger.error("Language {} is not found.", lang);
            action.getViolation().add(new ViolationDTO("LANGUAGE", "LANGUAGE", 1, "LANGUAGE_NOT_FOUND"));
            throw new WebOSBOException("Bad request!");
        }
        // The flag is read before it is overwritten so the comparison after the update can tell
        // whether activation changed.
        final boolean activated = language.isActivated();
        // Defaults to the current value, so a request without "activated" leaves the flag as it
        // is.
        language.setActivated(XParamUtils.getBoolean("activated", param, language.isActivated()));
        String text = XParamUtils.getString("text", param);
        // An empty or missing text keeps the stored native text; this request cannot clear it.
        if (StringUtils.hasLength(text)) {
            language.setNativeText(text);
        }
        // Saved before broadcast so that queryActivated sees the new flag.
        this.languageBO.update(language.getUuid(), language);
        // send message to all node to reload
        if (activated != language.isActivated()) {
            final UUIDMessage message = new UUIDMessage(language.getUuid(), action.getSiteID());
            broadcast(message);
            MessageBroadcaster.INSTANCE.broadcast(new ClusterMessage("languageupdate",
                    LanguageUpdateDataservice.class, message));
        }
        return new ObjectWebDataservice(language);
    }

    @Override
    public void broadcast(Object data) {
        if (data instanceof UUIDMessage) {
            final SearchDTO languageDTO = this.languageBO.queryActivated();
            // With no activated language left, the list is not rewritten, so deactivating the last
            // one leaves the previous configuration in place.
            if (null != languageDTO && languageDTO.getTotal() > 0) {
                String lang = "";
                String prefix = "";
                // Builds a comma-joined string such as "vi,en" and splits it back into the array
                // passed to setLanguage.
                for (LanguageModel language : (List<LanguageModel>) languageDTO.getItems()) {
                    lang += (prefix + language.getCode());
                    prefix = ",";
                }
                ConfigureLoader.INSTANCE.ini().setLanguage(lang.split(","));
                // message to update UI
                final TranslateMessage message = new TranslateMessage();
                WebContext.INSTANCE.cache().getBean(PushEventBO.class).message(message);
            }
        }
    }
}
