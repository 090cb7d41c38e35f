/*
 * Creates a resource message key for the messagekey/create request and redeploys message resources
 * afterwards. service binds a MessageKey from the action and returns any existing entry with the
 * same key and language unchanged; otherwise it fills in defaults, translates the entry and stores
 * it through MessageKeyBO. It then runs broadcast locally and sends the same UUIDMessage to
 * MessageBroadcaster in a ClusterMessage that names this class. broadcast writes resources under
 * WEB-INF/classes of the web path and reloads ScriptBundleManager when deployment reports success.
 */
package com.inet.xportal.nosql.web.admservice;

import com.inet.xportal.nosql.web.bo.MessageKeyBO;
import com.inet.xportal.nosql.web.model.MessageKey;
import com.inet.xportal.util.FileUtil;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.cache.ScriptBundleManager;
import com.inet.xportal.web.cluster.ClusterMessage;
import com.inet.xportal.web.cluster.MessageBroadcaster;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.data.UUIDMessage;
import com.inet.xportal.web.deployer.ConfigureLoader;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.BroadcastInvoke;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.shiro.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Named("messagekeycreate")
@XPortalDataService(roles = "$firm_admin", description = "Resource Message service")
@XPortalPageRequest(uri = "messagekey/create", result = "json-xstream", transaction = true)
public class MessageKeyCreateDataservice extends DataServiceMarker implements BroadcastInvoke {
    private static final Logger logger = LoggerFactory.getLogger(MessageKeyCreateDataservice.class);
    
    @Inject
    private MessageKeyBO messageBO;
    
    @Override
    protected WebDataService service(AbstractBaseAction action, Map<String, Object> params) throws WebOSBOException {
        MessageKey model = action.getModel(MessageKey.class);
        // The language is set before the lookup, so both the duplicate check and the stored record
        // use "vi" whatever the request sent.
        model.setLanguage("vi");
        logger.debug("resource is saving...");
        MessageKey exist = messageBO.loadByKey(model.getMessageKey(), model.getLanguage());
        // A key that already exists is returned as stored, with no update and no broadcast.
        if (exist != null) {
            return new ObjectWebDataservice(exist);
        }
        if (!StringUtils.hasLength(model.getGroup())) {
            model.setGroup("_##");
        }
        if ("vi".equals(model.getLanguage())) {
            messageBO.translation(model);
        } else {
            messageBO.translation(model, exist);
        }

        // locked is stamped with the current time in milliseconds before add, and the uuid from
        // add is written back so the message can carry it.
        model.setLocked(System.currentTimeMillis());
        final String uuid = messageBO.add(model);
        model.setUuid(uuid);

        // the language code travels as the message's site
        UUIDMessage msg = new UUIDMessage(model.getUuid(), model.getLanguage());
        this.broadcast(msg);
        MessageBroadcaster.INSTANCE.broadcast(new ClusterMessage(MessageKeyCreateDataservice.class, msg));
        return new ObjectWebDataservice(model);
    }

    @Override
    public void broadcast(Object object) {
        if (object instanceof UUIDMessage) {
            UUIDMessage msg = (UUIDMessage) object;
            // A message without a uuid causes no deployment and no reload.
            if (StringUtils.hasLength(msg.getUuid())) {
                String workspace = FileUtil.pathBuilder(WebContext.INSTANCE.cache().getWebPath(),
                        new String[]{"WEB-INF", "classes"});

                List<String> languages = Arrays.asList(ConfigureLoader.INSTANCE.ini().getLanguage());
                
                boolean deployed;
                // An empty site, or one that is not among the configured languages, triggers a
                // full resourceDeploy; a configured code such as "vi" in {"vi","en"} deploys only
                // that language.
                if (!StringUtils.hasLength(msg.getSite()) || !languages.contains(msg.getSite())) {
                    deployed = messageBO.resourceDeploy(workspace);
                } else {
                    deployed = messageBO.resourceLanguageDeploy(workspace, msg.getSite());
                }
                
                // The bundle cache is reloaded only when the deploy call returns true.
                if (deployed) {
                    ScriptBundleManager.INSTANCE.reload();
                }
            }
        }
    }
}
