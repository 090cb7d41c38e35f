/*
 * Deletes a message key for firm admins at messagekey/delete inside a transaction, then refreshes
 * message resources. service checks the key, removes it through MessageKeyBO, runs broadcast on
 * this node and sends the same UUIDMessage as a ClusterMessage tagged with this class. broadcast
 * clears the key resource cache, redeploys message resources under WEB-INF/classes of the web
 * path, and reloads script bundles when that deploy reports a change.
 */
package com.inet.xportal.nosql.web.admservice;

import com.inet.xportal.nosql.web.bo.MessageKeyBO;
import com.inet.xportal.util.FileUtil;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.cache.KeyResourceManager;
import com.inet.xportal.web.cache.ScriptBundleManager;
import com.inet.xportal.web.cluster.ClusterMessage;
import com.inet.xportal.web.cluster.MessageBroadcaster;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.data.UUIDMessage;
import com.inet.xportal.web.data.ViolationDTO;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.BroadcastInvoke;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.XParamUtils;

import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.shiro.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Named("messagekeydelete")
@XPortalDataService(roles = "$firm_admin", description = "Resource Message service")
@XPortalPageRequest(uri = "messagekey/delete", transaction = true, result = "json-xstream")
public class MessageKeyDeleteDataservice extends DataServiceMarker implements BroadcastInvoke {

  
  private static final Logger logger = LoggerFactory.getLogger(MessageKeyDeleteDataservice.class);
  
  @Inject
  private MessageKeyBO messageBO;

  @Override
  protected WebDataService service(AbstractBaseAction action, Map<String, Object> data) throws WebOSBOException {
    String messageKey = XParamUtils.getString("messageKey", data);
    // A missing or empty key records a MESSAGE_KEY violation and throws before anything is
    // removed.
    if(!StringUtils.hasLength(messageKey)) {
       logger.error("Message key is required");
       action.getViolation().add(new ViolationDTO("MESSAGE_KEY", "MESSAGE_KEY", 1, "MESSAGE_KEY_MISSED"));
       throw new WebOSBOException("Bad request!");
    }
    logger.debug("Message {} is removing...", messageKey);
    messageBO.removeByKey(messageKey);
    // The message carries the deleted key in its uuid slot and the caller's site ID. broadcast
    // checks only its type.
    UUIDMessage message = new UUIDMessage(messageKey, action.getSiteID());
    // The local refresh runs before the cluster message is sent.
    broadcast(message);
    MessageBroadcaster.INSTANCE.broadcast(new ClusterMessage(MessageKeyDeleteDataservice.class, message));
    return new ObjectWebDataservice(message);
  }

  @Override
  public void broadcast(Object data) {
    // Any payload that is not a UUIDMessage is ignored.
    if (data instanceof UUIDMessage) {
       // Every cached key is dropped, not only the deleted one.
       KeyResourceManager.INSTANCE.keys().removeAll();
       String path = FileUtil.pathBuilder(WebContext.INSTANCE.cache().getWebPath(), new String[]{"WEB-INF", "classes"});
       // Script bundles are reloaded only when resourceDeploy returns true.
       if(messageBO.resourceDeploy(path)) {
           ScriptBundleManager.INSTANCE.reload();
       }
    }
  }
}
