/*
 * Returns the message-key groups for one language at messagekey/group for firm admins.
 */
package com.inet.xportal.nosql.web.admservice;

import com.inet.xportal.nosql.web.bo.MessageKeyBO;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.interfaces.ListWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.XParamUtils;

import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.shiro.util.StringUtils;

@Named("messagekeygroup")
@XPortalDataService(roles = "$firm_admin", description = "Resource Message service")
@XPortalPageRequest(uri = "messagekey/group", result = "json-xstream")
public class MessageKeyGroupDataservice extends DataServiceMarker {

  @Inject
  private MessageKeyBO messageBO;

  @Override
  protected WebDataService service(AbstractBaseAction action, Map<String, Object> data) throws WebOSBOException {
    String language = XParamUtils.getString("language", data);
    // Uses the same "vi" fallback as the list service, so both endpoints default to Vietnamese
    // when no language is given.
    if (!StringUtils.hasLength(language)) {
      language = "vi";
    }
    // The groups from MessageKeyBO.group are wrapped as a list result with no further filtering.
    return new ListWebDataservice(messageBO.group(language));
  }
}
