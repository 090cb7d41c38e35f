/*
 * Serves firmtask/process/assign for workflow admins by reusing the workflow actor-update service.
 * Before that service runs, the workflow context is filled from the current site and from the
 * sub-firm profile that the logged-on user belongs to. The request runs in a transaction and
 * answers as JSON.
 */
package com.inet.xportal.itask.wfldataservice;

import com.inet.workflow.web.dataservice.ProcessActorUpdateDataservice;
import com.inet.xportal.itask.utils.UIFormUtil;
import com.inet.xportal.nosql.web.bo.SiteBO;
import com.inet.xportal.nosql.web.bo.SubFirmProfileBO;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.SecurityUtil;

import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

@Named("firmtaskprocessassign")
@XPortalDataService(roles = "$workflow_admin", description = "Workflow Actor Map service")
@XPortalPageRequest(inherit = true, uri = "firmtask/process/assign", result = "json-xstream", transaction = true)
public class FirmTaskProcessAssignDataservice extends ProcessActorUpdateDataservice {
  
  @Inject
  private SiteBO siteBO;


  @Override
  protected WebDataService service(final AbstractBaseAction action, final Map<String, Object> params)
      throws WebOSBOException {
    // The sub-firm profile is looked up by the action's firm prefix and the current principal. The
    // context update happens before super.service, so the inherited actor update sees the params
    // and action as updated here.
    UIFormUtil.updateWFContext(siteBO.load(action.getSiteID()), WebContext.INSTANCE.cache()
        .getBean(SubFirmProfileBO.class).loadByMember(action.getFirmPrefix(), SecurityUtil.getPrincipal()), action,
        params);
    // The parent's result is returned unchanged.
    return super.service(action, params);
  }
}
