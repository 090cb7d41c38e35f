/*
 * Suggests translations of a message key's Vietnamese text into a requested language at
 * messagekey/tips. It first checks the bound MessageKey model and the language parameter, raising
 * a violation and a WebOSBOException when either is missing. It then loads the Vietnamese entry
 * for the key and, if translation is enabled, passes its text to TranslateUtil.tips with the
 * current site's record. A request for "vi", a missing Vietnamese entry or disabled translation
 * each returns an empty list rather than an error.
 */
package com.inet.xportal.nosql.web.admservice;

import com.inet.xportal.nosql.web.bo.MessageKeyBO;
import com.inet.xportal.nosql.web.bo.SiteBO;
import com.inet.xportal.nosql.web.model.MessageKey;
import com.inet.xportal.nosql.web.util.TranslateUtil;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.data.ViolationDTO;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.interfaces.ListWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.XParamUtils;

import java.util.ArrayList;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.shiro.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Named("messagekeytips")
@XPortalDataService(roles = "$firm_admin", description = "Resource Message service")
@XPortalPageRequest(uri = "messagekey/tips", result = "json-xstream")
public class MessageKeyTipDataservice extends DataServiceMarker {
  
  private static final Logger logger = LoggerFactory.getLogger(MessageKeyTipDataservice.class);

  @Inject
  private MessageKeyBO messageBO;

  @Override
  protected WebDataService service(AbstractBaseAction action, Map<String, Object> data) throws WebOSBOException {
    // The message key comes from the bound request model, while the target language is read from
    // the raw parameters.
    MessageKey messageKeyEntity = action.getModel(MessageKey.class);
    if(!StringUtils.hasLength(messageKeyEntity.getMessageKey())) {
       logger.error("Message key is required");
       action.getViolation().add(new ViolationDTO("MESSAGE_KEY", "MESSAGE_KEY", 1, "MESSAGE_KEY_MISSED"));
       throw new WebOSBOException("Bad request!");
    }
    String language = XParamUtils.getString("language", data);
    if (!StringUtils.hasLength(language)) {
      logger.error("Language is required");
      action.getViolation().add(new ViolationDTO("LANGUAGE", "LANGUAGE", 1, "LANGUAGE_MISSED"));
      throw new WebOSBOException("Bad request!");
    }
    // Vietnamese is the source text, so asking for tips in it gives an empty list.
    if("vi".equals(language)) {
       return new ListWebDataservice(new ArrayList<>());
    }
    MessageKey tips = messageBO.loadByKey(messageKeyEntity.getMessageKey(), "vi");
    // Without a Vietnamese entry there is no text to translate, and an empty list is returned
    // instead of a violation.
    if (tips == null) {
      return new ListWebDataservice(new ArrayList<>());
    }
    // When TranslateUtil.translation() is false, tips are never requested.
    if(!TranslateUtil.translation()) {
       return new ListWebDataservice(new ArrayList<>());
    }
    // The source language is taken from the loaded entry, and the site record is fetched from the
    // bean cache for the caller's site ID.
    return new ListWebDataservice(
      TranslateUtil.tips(WebContext.INSTANCE.cache().getBean(SiteBO.class).loadByContext(action.getSiteID()), tips.getLanguage(), language, tips.getText())
    );
  }
}
