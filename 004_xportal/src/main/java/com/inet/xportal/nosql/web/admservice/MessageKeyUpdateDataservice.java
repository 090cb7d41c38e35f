/*
 * Saves a message key's text in one language at messagekey/update inside a transaction, then
 * refreshes message resources on this node and across the cluster. The Vietnamese entry for the
 * key must already exist; it supplies the group and serves as the base. An edit in another
 * language first goes through messageBO.translation with that base, then updates the stored entry
 * in that language or adds a new one. A Vietnamese edit with changed text removes the key, adds
 * the new entry and calls translation on it. broadcast then clears cached keys and redeploys
 * either all resources or one language.
 */
package com.inet.xportal.nosql.web.admservice;

import com.inet.xportal.nosql.web.bo.MessageKeyBO;
import com.inet.xportal.nosql.web.model.MessageKey;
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

@Named("messagekeyupdate")
@XPortalDataService(roles = "$firm_admin", description = "Resource Message service")
@XPortalPageRequest(uri = "messagekey/update", transaction = true, result = "json-xstream")
public class MessageKeyUpdateDataservice extends DataServiceMarker implements BroadcastInvoke {

  private static final Logger logger = LoggerFactory.getLogger(MessageKeyUpdateDataservice.class);

  @Inject
  private MessageKeyBO messageBO;

  @Override
  protected WebDataService service(AbstractBaseAction action, Map<String, Object> data) throws WebOSBOException {
    // The bound model carries key, language and text. It is also the object written and returned.
    MessageKey messageKeyEntity = action.getModel(MessageKey.class);
    if(!StringUtils.hasLength(messageKeyEntity.getMessageKey())) {
       logger.error("Message key is required");
       action.getViolation().add(new ViolationDTO("MESSAGE_KEY", "MESSAGE_KEY", 1, "MESSAGE_KEY_MISSED"));
       throw new WebOSBOException("Bad request!");
    }
    if(!StringUtils.hasLength(messageKeyEntity.getLanguage())) {
       logger.error("Language is required");
       action.getViolation().add(new ViolationDTO("LANGUAGE", "LANGUAGE", 1, "LANGUAGE_MISSED"));
       throw new WebOSBOException("Bad request!");
    }
    // The Vietnamese entry is loaded whatever language is being edited. Without it the key counts
    // as unknown and a MESSAGE_MISSED violation is raised.
    MessageKey key = messageBO.loadByKey(messageKeyEntity.getMessageKey(), "vi");
    if(key == null) {
       logger.error("Message {} is not found!", messageKeyEntity.getMessageKey());
       action.getViolation().add(new ViolationDTO("MESSAGE_KEY", "MESSAGE_KEY", 1, "MESSAGE_MISSED"));
       throw new WebOSBOException("Bad request!");
    }
    // The group always comes from the stored Vietnamese entry and overrides any group sent in the
    // request.
    messageKeyEntity.setGroup(key.getGroup());
    if (!"vi".equals(messageKeyEntity.getLanguage())) {
      messageBO.translation(messageKeyEntity, key);
      // key is reused here and now holds the entry in the edited language, or null when there is
      // none yet.
      key = messageBO.loadByKey(messageKeyEntity.getMessageKey(), messageKeyEntity.getLanguage());
      if(key == null) {
         // locked is set to the current time in milliseconds on each write path.
         messageKeyEntity.setLocked(System.currentTimeMillis());
         messageKeyEntity.setUuid(messageBO.add(messageKeyEntity));
      } else {
         // Only text and locked change on the stored entry, and its uuid is copied to the model so
         // the reply and the broadcast carry it.
         key.setText(messageKeyEntity.getText());
         key.setLocked(System.currentTimeMillis());
         messageBO.update(key.getUuid(), key);
         messageKeyEntity.setUuid(key.getUuid());
      }
    }
    else {
       // Empty text, or text equal to the stored Vietnamese text, returns the stored entry with no
       // write and no broadcast.
       if(!StringUtils.hasLength(messageKeyEntity.getText()) || key.getText().equals(messageKeyEntity.getText()) ) {
         return new ObjectWebDataservice(key);
       }
       // removeByKey runs before add, so the new Vietnamese entry is written after the old data
       // for this key is removed. translation is then called on the new entry.
       messageBO.removeByKey(messageKeyEntity.getMessageKey());
       messageKeyEntity.setLocked(System.currentTimeMillis());
       messageKeyEntity.setUuid(messageBO.add(messageKeyEntity));
       messageBO.translation(messageKeyEntity);
    }
    // The uuid slot holds the saved entry's uuid and the site slot holds the edited language,
    // which broadcast reads to choose the deploy.
    UUIDMessage message = new UUIDMessage(messageKeyEntity.getUuid(), messageKeyEntity.getLanguage());
    broadcast(message);
    MessageBroadcaster.INSTANCE.broadcast(new ClusterMessage(MessageKeyUpdateDataservice.class, message));
    return new ObjectWebDataservice(messageKeyEntity);
  }

  @Override
  public void broadcast(Object data) {
    if (data instanceof UUIDMessage) {
      UUIDMessage cast = (UUIDMessage) data;
      // A message without a uuid triggers no refresh.
      if(StringUtils.hasLength(cast.getUuid())) {
        KeyResourceManager.INSTANCE.keys().removeAll();
        String path = FileUtil.pathBuilder(WebContext.INSTANCE.cache().getWebPath(), new String[]{"WEB-INF", "classes"});
        boolean loadScript = false;
        // the message's site field carries the language of the changed entry
        List<String> languages = Arrays.asList(ConfigureLoader.INSTANCE.ini().getLanguage());
        // An empty or unconfigured language redeploys every resource, and a configured one
        // redeploys only that language. For example, with configured languages vi and en, site
        // "en" deploys only en.
        if (!StringUtils.hasLength(cast.getSite()) || !languages.contains(cast.getSite())) {
           loadScript = messageBO.resourceDeploy(path);
        } else {
           loadScript = messageBO.resourceLanguageDeploy(path, cast.getSite());
        }
        // Script bundles reload only when the chosen deploy returns true.
        if(loadScript) {
          ScriptBundleManager.INSTANCE.reload();
        }
      }
    }
  }
}
