/*
 * Removes one redirect mapping, identified by the id in the request's UUIDModel together with the
 * current site, and returns the mapping that remove gives back.
 */
package com.inet.xportal.nosql.web.dataservice;

import com.inet.xportal.nosql.web.bo.RedirectMapBO;
import com.inet.xportal.nosql.web.model.RedirectMapModel;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.model.UUIDModel;

import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

@Named("redirectmapdelete")
@XPortalPageRequest(uri = "system/redirect/delete", transaction = true, result = "json-xstream")
@XPortalDataService(roles = {"$firm_admin"}, description = "Redirect Page service")
public class RedirectMapRemoveDataservice extends DataServiceMarker
{
    @Inject
    private RedirectMapBO redirectBO;

    @Override
    protected WebDataService service(AbstractBaseAction action, Map<String, Object> params) throws WebOSBOException
    {
        UUIDModel data = action.getModel(UUIDModel.class);
        RedirectMapModel model = redirectBO.remove(data.getId(), action.getSiteID());
        // When remove returns null, an empty RedirectMapModel is sent instead, so the caller
        // always gets an object and no error for an unknown id.
        if (model == null)
        {
            model = new RedirectMapModel();
        }
        return new ObjectWebDataservice(model);
    }
}
