/*
 * Changes the target path of one redirect mapping of the current site, using the uuid and topath
 * from the request's RedirectMapModel, and returns the updated mapping.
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

import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.shiro.util.StringUtils;

@Named("redirectmapupdate")
@XPortalPageRequest(uri = "system/redirect/update", transaction = true, result = "json-xstream")
@XPortalDataService(roles = {"$firm_admin"}, description = "Redirect Page service")
public class RedirectMapUpdateDataservice extends DataServiceMarker
{
    @Inject
    private RedirectMapBO redirectBO;

    @Override
    protected WebDataService service(AbstractBaseAction action, Map<String, Object> params) throws WebOSBOException
    {
        RedirectMapModel data = action.getModel(RedirectMapModel.class);
        // Both the uuid and the new target path must be non-empty, or the request fails before the
        // store is touched. No other field of the request model is passed on.
        if (!StringUtils.hasLength(data.getTopath()) || !StringUtils.hasLength(data.getUuid()))
        {
            throw new WebOSBOException("Bad request!");
        }
        RedirectMapModel model = redirectBO.update(data.getUuid(), action.getSiteID(), data.getTopath());
        // A null result from update gives an empty model in the response instead of an error.
        if (model == null)
        {
            model = new RedirectMapModel();
        }
        return new ObjectWebDataservice(model);
    }
}
