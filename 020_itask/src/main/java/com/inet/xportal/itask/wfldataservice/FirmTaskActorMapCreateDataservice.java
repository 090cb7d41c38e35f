/*
 * Before delegating to the inherited actor-map create service, loads the current site and the
 * caller's sub-firm profile. It then writes their zone and firm context into the request
 * parameters and the params map, so the inherited logic sees them.
 */
package com.inet.xportal.itask.wfldataservice;

import com.inet.workflow.web.dataservice.ActorMapCreateDataservice;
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

/**
 * Registered as "firmtaskactormapcreate" at firmtask/actormap/create for the $workflow_admin role,
 * runs in a transaction, and returns json-xstream.
 */
@Named("firmtaskactormapcreate")
@XPortalDataService(roles = "$workflow_admin", description = "Workflow Actor Map service")
@XPortalPageRequest(uri = "firmtask/actormap/create",
        inherit = true,
        transaction = true,
        result = "json-xstream"
)
public class FirmTaskActorMapCreateDataservice extends ActorMapCreateDataservice {

    /**
     * Web object service definition.
     */
    @Inject
    private SiteBO siteBO;

    /**
     * Web object service execution.
     *
     * @param action Web request action.
     * @param params Parameter object.
     * @return Output Web object.
     * @throws WebOSBOException Throws exception while service execution is fail.
     */
    @Override
    protected WebDataService service(final AbstractBaseAction action, final Map<String, Object> params) throws WebOSBOException {

        // The sub-firm is looked up by firm prefix and current principal. If that lookup returns
        // null, getZone falls back to the site's organi id.
        UIFormUtil.updateWFContext(
                siteBO.load(action.getSiteID()),
                WebContext.INSTANCE.cache().getBean(SubFirmProfileBO.class).loadByMember(action.getFirmPrefix(), SecurityUtil.getPrincipal()),
                action, params
        );
        // The context must be set before this call; the inherited result is returned unchanged.
        return super.service(action, params);
    }
}
