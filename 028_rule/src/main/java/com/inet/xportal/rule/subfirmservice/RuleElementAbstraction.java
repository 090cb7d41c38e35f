/*
 * Base class for the rule and expression data services. It resolves the organization id once and
 * passes it, with the action and request parameters, to the subclass's three-argument service
 * method. The final override chooses "CLOUD-MNGM" when the action's firm prefix is a local context
 * in the web cache. Otherwise it uses the id that FirmServiceUtil derives from the site model and
 * sub-firm profile.
 */
package com.inet.xportal.rule.subfirmservice;

import com.inet.xportal.module.web.plugin.dataservice.PluginSubfirmAbstraction;
import com.inet.xportal.module.web.util.FirmServiceUtil;
import com.inet.xportal.nosql.web.model.SiteDataModel;
import com.inet.xportal.nosql.web.model.SubFirmProfile;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.WebDataService;

import java.util.Map;

public abstract class RuleElementAbstraction extends PluginSubfirmAbstraction {

  /**
   * Serves the request for the resolved organization.
   */
  protected abstract WebDataService service(String organId, AbstractBaseAction a,
      Map<String, Object> m) throws WebOSBOException;

  /* (non-Javadoc)
   * @see
   * com.inet.xportal.module.web.plugin.dataservice.PluginSubfirmAbstraction
   * #service(com.inet.xportal.nosql.web.model.SiteDataModel,
   * com.inet.xportal.nosql.web.model.SubFirmProfile,
   * com.inet.xportal.web.action.AbstractBaseAction, java.util.Map)
   */
  @Override
  protected final WebDataService service(final SiteDataModel model, final SubFirmProfile profile,
      final AbstractBaseAction action, final Map<String, Object> m) throws WebOSBOException {
    // The local-context check runs first, so it wins even when the model and profile would yield
    // an id; being final, subclasses cannot skip this resolution.
    if (WebContext.INSTANCE.cache().localContext(action.getFirmPrefix())) {
      return service("CLOUD-MNGM", action, m);
    }
    return service(FirmServiceUtil.getOrganId(model, profile), action, m);
  }
}
