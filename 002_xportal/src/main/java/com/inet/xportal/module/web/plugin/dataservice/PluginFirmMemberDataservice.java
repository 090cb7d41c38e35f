/*
 * Serves "plugin/membertree" by building one JSON object that holds the departments and members of
 * the resolved sub-firm. On request, it also adds the caller's friends, fetched through another
 * data service. The method is final, so subclasses cannot change this assembly.
 */
package com.inet.xportal.module.web.plugin.dataservice;

import com.inet.xportal.nosql.web.model.SiteDataModel;
import com.inet.xportal.nosql.web.model.SubFirmProfile;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.XParamUtils;

import java.util.Map;

import javax.inject.Named;

import net.sf.json.JSONObject;

@Named("pluginmembertree")
@XPortalDataService(roles = "$community", description = "Friend service")
@XPortalPageRequest(uri = "plugin/membertree", inherit = true, result = "json-xstream")
public class PluginFirmMemberDataservice extends PluginSubfirmAbstraction {

  @Override
  protected final WebDataService service(SiteDataModel siteModel, SubFirmProfile profile, AbstractBaseAction action, Map<String, Object> parameters)
      throws WebOSBOException {

    JSONObject content = new JSONObject();
    content.put("departments", departments(siteModel, profile));
    // Only the item list of the employees result is stored under "members"; its other fields are
    // not copied.
    content.put("members", employees(siteModel, profile).getItems());
    // Friends are added only when "friends" is true, and that parameter defaults to false.
    if (XParamUtils.getBoolean("friends", parameters, Boolean.FALSE)) {
      try {
        content.put("friends", action.serviceExecute("socialmemberlist", false));
      } catch (Throwable e) {
        logger.warn("Friend is failt by socialmemberlist service.", e);
      }
    }
    return new ObjectWebDataservice(content);
  }
}
