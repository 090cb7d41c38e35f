/*
 * Handles the language/delete request: it looks up a stored language by its code, removes it
 * through LanguageModelBO and, if that language was active, refreshes the configured language
 * list. service removes the record, then runs broadcast locally and sends the same UUIDMessage to
 * MessageBroadcaster wrapped in a ClusterMessage that names this class. broadcast rebuilds the
 * code list from languageBO.queryActivated, writes it to ConfigureLoader's ini settings and pushes
 * a TranslateMessage. The removed model is returned and, because it is non-null, converted to JSON
 * for the system log.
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

@Named("languagedelete")
@XPortalDataService(roles = "$firm_admin", systemLog = true, description = "Language service")
@XPortalPageRequest(uri = "language/delete", result = "json-xstream", transaction = true)
public class LanguageDeleteDataservice extends DataServiceMarker implements BroadcastInvoke {
    private static final Logger logger = LoggerFactory.getLogger(LanguageDeleteDataservice.class);

    @Inject
    private LanguageModelBO languageBO;

    @Override
    protected WebDataService service(AbstractBaseAction action, Map<String, Object> params) throws WebOSBOException {
        String language = XParamUtils.getString("language", params);
        if (StringUtils.hasLength(language)) {
            // Unlike creation, no check against LanguageSupported is made; any stored code can be
            // deleted, and an unknown one yields LANGUAGE_NOT_FOUND.
            LanguageModel model = languageBO.loadByCode(language);
            if (model != null) {
                languageBO.remove(model.getUuid());
                // The model was loaded before removal, so its activated flag and uuid can still be
                // read here; deleting an inactive language leaves the active list unchanged and
                // skips the broadcast.
                if (model.isActivated()) {
                    UUIDMessage msg = new UUIDMessage(model.getUuid(), action.getSiteID());
                    this.broadcast(msg);
                    MessageBroadcaster.INSTANCE.broadcast(new ClusterMessage(LanguageDeleteDataservice.class, msg));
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
            // If no language stays active after the delete, the query total is zero and the ini
            // list keeps its previous codes; no TranslateMessage is sent in that case.
            if (dto != null && dto.getTotal() > 0) {
                String languages = "";
                String separator = "";
                // Codes are joined with commas, for example en and fr give "en,fr", and split back
                // into {"en","fr"} for setLanguage.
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
