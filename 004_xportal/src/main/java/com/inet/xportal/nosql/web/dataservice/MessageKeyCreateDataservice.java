/*
 * Creates a translation message key and makes it visible across the cluster. service binds the
 * request into a MessageKey and returns any existing entry for the same key and language
 * unchanged. Otherwise it stores the new one, then runs broadcast locally and sends a
 * ClusterMessage for other nodes. broadcast redeploys the message resources under WEB-INF/classes,
 * resets the bundle and script caches, and pushes a TranslateMessage describing the new key to
 * open pages.
 */
package com.inet.xportal.nosql.web.dataservice;

import com.inet.xportal.nosql.web.bo.MessageKeyBO;
import com.inet.xportal.nosql.web.message.TranslateMessage;
import com.inet.xportal.nosql.web.model.MessageKey;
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
 * Save resource message
 */
@Named("messagekeycreate")
@XPortalDataService(roles = { "$firm_admin" }, description = "Resource Message service")
@XPortalPageRequest(uri = "messagekey/create", transaction = true, result = "json-xstream")
public class MessageKeyCreateDataservice extends DataServiceMarker implements BroadcastInvoke {

    private static final Logger logger = LoggerFactory.getLogger(MessageKeyCreateDataservice.class);

    @Inject
    private MessageKeyBO messageBO;

    /**
     * {@inheritDoc}
     */
    @Override
    protected WebDataService service(AbstractBaseAction action, Map<String, Object> param) throws WebOSBOException {
        MessageKey messageKey = action.getModel(MessageKey.class);
        // The language is always forced to "vi", whatever the request sent, so both the duplicate
        // check and the stored record use it.
        messageKey.setLanguage("vi");
        logger.debug("resource is saving...");
        MessageKey temp = this.messageBO.loadByKey(messageKey.getMessageKey(), messageKey.getLanguage());
        // An existing key is returned as is, with no save and no broadcast, so repeated requests
        // do not create duplicates.
        if (null != temp) {
            return new ObjectWebDataservice(temp);
        }
        if (!StringUtils.hasLength(messageKey.getGroup())) {
            // A missing group is stored as "_##".
            messageKey.setGroup("_##");
        }
        messageKey.setLocked(System.currentTimeMillis());
        // add returns the new record's uuid, which the UUIDMessage below needs, so it must be set
        // before the broadcast.
        messageKey.setUuid(this.messageBO.add(messageKey));
        final UUIDMessage message = new UUIDMessage(messageKey.getUuid(), action.getSiteID());
        broadcast(message);
        MessageBroadcaster.INSTANCE.broadcast(new ClusterMessage("messagekeycreate",
                MessageKeyCreateDataservice.class, message));
        return new ObjectWebDataservice(messageKey);
    }

    @Override
    public void broadcast(Object data) {
        if (data instanceof UUIDMessage) {
            final String path = FileUtil.pathBuilder(WebContext.INSTANCE.cache().getWebPath(), "WEB-INF", "classes");
            // Resources are written into the web application's classes directory first; the bundle
            // registration, script bundle clearing and reload flag that follow make later lookups
            // read the rewritten files.
            this.messageBO.resourceDeploy(path);
            LocalizedTextUtil.addDefaultResourceBundle("icloudplatform-message");
            ScriptBundleManager.INSTANCE.bundle().removeAll();
            LocalizedTextUtil.setReloadBundles(Boolean.TRUE);
            // message to update UI
            MessageKey messageKey = this.messageBO.load(((UUIDMessage) data).getUuid());
            if (null != messageKey) {
                final TranslateMessage message = new TranslateMessage();
                message.setText(messageKey.getText());
                message.setLanguage(messageKey.getLanguage());
                // Attaches the currently configured language list to the message.
                message.setMultilangual(ConfigureLoader.INSTANCE.ini().getLanguage());
                message.setGroup(messageKey.getGroup());
                message.setMessageKey(messageKey.getMessageKey());
                WebContext.INSTANCE.cache().getBean(PushEventBO.class).message(message);
            }
        }
    }
}
