/*
 * Deletes one language, chosen by its code, and refreshes the list of active languages when that
 * language was activated. service checks the "language" parameter, loads the model and removes it.
 * It then calls broadcast directly for this node and hands the same UUIDMessage to
 * MessageBroadcaster for the cluster. broadcast rebuilds the configured language array from the
 * activated languages still stored and pushes a TranslateMessage so open pages update.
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
 * Remove Language
 */
@Named("languagedelete")
@XPortalDataService(roles = { "$firm_admin" }, description = "Language service")
@XPortalPageRequest(uri = "language/delete", transaction = true, result = "json-xstream")
public class LanguageDeleteDataservice extends DataServiceMarker implements BroadcastInvoke {

    private static final Logger logger = LoggerFactory.getLogger(LanguageCreateDataservice.class);

    @Inject
    private LanguageModelBO languageBO;

    /**
     * {@inheritDoc}
     */
    @Override
    protected WebDataService service(AbstractBaseAction action, Map<String, Object> param) throws WebOSBOException {
        // A missing or empty code adds a LANGUAGE_MISSED violation and aborts with
        // WebOSBOException before anything is loaded.
        final String lang = XParamUtils.getString("language", param);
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
        // Removal happens before broadcast so that queryActivated inside broadcast no longer
        // returns the deleted language.
        this.languageBO.remove(language.getUuid());
        // send message to all node to reload
        if (language.isActivated()) {
            // Only an activated language is in the configured list, so deleting an inactive one
            // needs no refresh.
            final UUIDMessage message = new UUIDMessage(language.getUuid(), action.getSiteID());
            broadcast(message);
            MessageBroadcaster.INSTANCE.broadcast(new ClusterMessage("languagedelete",
                    LanguageDeleteDataservice.class, message));
        }
        // The model loaded before removal is returned, so the reply still shows the deleted
        // record.
        return new ObjectWebDataservice(language);
    }

    @Override
    public void broadcast(Object data) {
        if (data instanceof UUIDMessage) {
            final SearchDTO languageDTO = this.languageBO.queryActivated();
            // When no activated language remains, the guard skips the refresh, so the configured
            // list keeps its previous entries and no UI message is sent.
            if (null != languageDTO && languageDTO.getTotal() > 0) {
                String lang = "";
                String prefix = "";
                // Joins the codes with commas; for example, codes vi then en give "vi,en", which
                // the split below turns back into the array {"vi","en"}.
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
