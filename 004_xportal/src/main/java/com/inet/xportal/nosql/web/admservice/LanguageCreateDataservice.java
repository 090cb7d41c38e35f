/*
 * Handles the language/create request for firm admins: it checks the requested code against
 * LanguageSupported.LANGUAGES, stores a new LanguageModel through LanguageModelBO and, when the
 * new language is active, refreshes the configured language list. service builds and saves the
 * model, then calls its own broadcast locally and sends the same UUIDMessage to MessageBroadcaster
 * inside a ClusterMessage that names this class. broadcast rebuilds the list from
 * languageBO.queryActivated, stores it in ConfigureLoader's ini settings and pushes a
 * TranslateMessage through PushEventBO. systemLogBuilder turns the result into the JSON written to
 * the system log.
 */
package com.inet.xportal.nosql.web.admservice;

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

import net.sf.json.JSONObject;

import org.apache.shiro.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Named("languagecreate")
@XPortalDataService(roles = "$firm_admin", systemLog = true, description = "Language service")
@XPortalPageRequest(uri = "language/create", result = "json-xstream", transaction = true)
public class LanguageCreateDataservice extends DataServiceMarker implements BroadcastInvoke {
    private static final Logger logger = LoggerFactory.getLogger(LanguageCreateDataservice.class);
    
    @Inject
    private LanguageModelBO languageBO;

    @Override
    protected WebDataService service(AbstractBaseAction action, Map<String, Object> params) throws WebOSBOException {
        String language = XParamUtils.getString("language", params);
        // Each of the three rejections (missing, unsupported, already stored) adds one
        // ViolationDTO to the action and then throws WebOSBOException, so a failed request returns
        // no model.
        if (StringUtils.hasLength(language)) {
            if (LanguageSupported.LANGUAGES.containsKey(language)) {
                LanguageModel model = languageBO.loadByCode(language);
                // A code can be stored only once; an existing record leads to LANGUAGE_IS_EXISTED
                // rather than an overwrite.
                if (model == null) {
                    model = new LanguageModel();
                    model.setCode(language);
                    // Activation defaults to true when the request has no activated parameter.
                    model.setActivated(XParamUtils.getBoolean("activated", params, true));

                    // The English name comes from the supported-language map rather than from the
                    // request, so it always matches the code.
                    final String name = LanguageSupported.LANGUAGES.get(language);
                    model.setEnglishText(name);

                    // The uuid returned by add is written back before the message is built,
                    // because UUIDMessage carries model.getUuid().
                    final String uuid = languageBO.add(model);
                    model.setUuid(uuid);

                    // An inactive language does not change the active list, so nothing is
                    // broadcast for it.
                    if (model.isActivated()) {
                        UUIDMessage msg = new UUIDMessage(model.getUuid(), action.getSiteID());
                        this.broadcast(msg);
                        MessageBroadcaster.INSTANCE.broadcast(new ClusterMessage(LanguageCreateDataservice.class, msg));
                    }
                    return new ObjectWebDataservice(model);
                } else {

                    logger.error("Language {} is registered.", language);
                    action.getViolation().add(new ViolationDTO("LANGUAGE", "LANGUAGE", 1, "LANGUAGE_IS_EXISTED"));
                    throw new WebOSBOException("Bad request!");
                }
            } else {
                logger.error("Language {} is not existed in supported list.", language);
                action.getViolation().add(new ViolationDTO("LANGUAGE", "LANGUAGE", 1, "LANGUAGE_NOT_SUPPORTED"));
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
        // Only the message type is checked; the uuid and site it carries are not read, because the
        // list is rebuilt from every activated language. When the query returns null or a total of
        // zero, the ini settings keep their old list and no TranslateMessage is pushed.
        if (msg instanceof UUIDMessage) {
            SearchDTO dto = languageBO.queryActivated();
            if (dto != null && dto.getTotal() > 0) {
                String languages = "";
                // The separator starts empty so the first code gets no leading comma: codes en and
                // fr give "en,fr", which split turns back into the array {"en","fr"}.
                String separator = "";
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
