/*
 * Handles the language/update request: it loads a stored language by code, applies the optional
 * activated and text parameters, and saves the model through LanguageModelBO.update. Only a change
 * in the activated flag triggers a refresh; service then runs broadcast locally and sends the same
 * UUIDMessage to MessageBroadcaster in a ClusterMessage that names this class. broadcast rebuilds
 * the comma-joined list of activated codes, stores it in ConfigureLoader's ini settings and pushes
 * a TranslateMessage. The updated model is returned and serialized to JSON for the system log.
 */
package com.inet.xportal.nosql.web.admservice;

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

import net.sf.json.JSONObject;

import org.apache.shiro.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Named("languageupdate")
@XPortalDataService(roles = "$firm_admin", systemLog = true, description = "Language service")
@XPortalPageRequest(uri = "language/update", result = "json-xstream", transaction = true)
public class LanguageUpdateDataservice extends DataServiceMarker implements BroadcastInvoke {
    private static final Logger logger = LoggerFactory.getLogger(LanguageUpdateDataservice.class);
    
    @Inject
    private LanguageModelBO languageBO;

    @Override
    protected WebDataService service(AbstractBaseAction action, Map<String, Object> params) throws WebOSBOException {
        String language = XParamUtils.getString("language", params);
        if (StringUtils.hasLength(language)) {
            LanguageModel model = languageBO.loadByCode(language);
            if (model != null) {
                // The flag is saved before it is overwritten, because the broadcast decision
                // compares the old and new values.
                boolean originalActivated = model.isActivated();
                // The current value is the default, so a request without activated leaves the flag
                // as it is.
                model.setActivated(XParamUtils.getBoolean("activated", params, model.isActivated()));

                String nativeText = XParamUtils.getString("text", params);
                // An absent or empty text keeps the stored native text, so this parameter can
                // change the text but cannot clear it.
                if (nativeText != null && nativeText.length() > 0) {
                    model.setNativeText(nativeText);
                }
                languageBO.update(model.getUuid(), model);

                // Example: an active language updated with activated=false broadcasts, while a
                // text-only update leaves the flag equal and sends nothing.
                if (originalActivated != model.isActivated()) {
                    UUIDMessage msg = new UUIDMessage(model.getUuid(), action.getSiteID());
                    this.broadcast(msg);
                    MessageBroadcaster.INSTANCE.broadcast(new ClusterMessage(LanguageUpdateDataservice.class, msg));
                }
                return new ObjectWebDataservice(model);
            } else {
                logger.error("Language {} is not found.", language);
                action.getViolation().add(new ViolationDTO("LANGUAGE", "LANGUAGE", 1, "LANGUAGE_NOT_FOUND"));
                throw new WebOSBOException("Bad request!");
            }
        } else {
            logger.error("Language is required");
            action.getViolation().add(new ViolationDTO("LANGUAGE", "LANGUAGE", 1, "LANGUAGE_MISSED"));
            throw new WebOSBOException("Bad request!");
        }
    }
    
    @Override
    protected JSONObject systemLogBuilder(Object result) {
        if (result != null) {
            return JSONObject.fromObject(result);
        } else {
            return super.systemLogBuilder(result);
        }
    }

    @Override
    public void broadcast(Object msg) {
        if (msg instanceof UUIDMessage) {
            SearchDTO dto = languageBO.queryActivated();
            // When no language is active after the update, the list in the ini settings stays as
            // before and no push is sent.
            if (dto != null && dto.getTotal() > 0) {
                String languages = "";
                String separator = "";
                // Codes are joined as, for example, "en,fr"; the empty initial separator prevents
                // a leading comma before split rebuilds the array.
                for (LanguageModel model : (List<LanguageModel>) dto.getItems()) {
                    languages = languages + separator + model.getCode();
                    separator = ",";
                }

                ConfigureLoader.INSTANCE.ini().setLanguage(languages.split(","));
                PushEventBO pushEventBO = WebContext.INSTANCE.cache().getBean(PushEventBO.class);
                pushEventBO.message(new TranslateMessage());

            }
        }
    }
}
