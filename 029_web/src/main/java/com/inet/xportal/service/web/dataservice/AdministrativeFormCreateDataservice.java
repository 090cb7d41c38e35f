/*
 * Saves an administrative form for admin users inside a transaction. A model with a uuid is
 * patched field by field through an UpdateImpl. A model without one is added whole, and the new
 * uuid is returned.
 */
package com.inet.xportal.service.web.dataservice;

import com.inet.base.util.StringUtils;
import com.inet.xportal.service.web.bo.AdministrativeFormBO;
import com.inet.xportal.service.web.model.AdministrativeFormModel;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.data.IdentityDTO;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.xdb.query.Update;
import com.inet.xportal.xdb.query.impl.UpdateImpl;

import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

@Named("admtformcreate")
@XPortalDataService(roles = "admin", description = "Administrative Form service")
@XPortalPageRequest(uri = "administrative/form/create", dispatch = true, transaction = true, model = "com.inet.xportal.service.web.model.AdministrativeFormModel")
public class AdministrativeFormCreateDataservice extends DataServiceMarker
{
    @Inject
    private AdministrativeFormBO admtFormBO;
    
    @Override
    protected WebDataService service(AbstractBaseAction action, Map<String, Object> vals) throws WebOSBOException
    {
        AdministrativeFormModel model = (AdministrativeFormModel) action.getModel();
        if (StringUtils.hasLength(model.getUuid()))
        {
            // Only name, department, industry and detail are written on update, so other stored
            // fields of the form stay as they were. Department and industry pass through
            // StringUtils.getValue before they are set, while name and detail are written as
            // received.
            Update update = new UpdateImpl()
                                        .set("name", model.getName())
                                        .set("department", StringUtils.getValue(model.getDepartment()))
                                        .set("industry", StringUtils.getValue(model.getIndustry()))
                                        .set("detail", model.getDetail());
            
            // The cast is needed because update takes the concrete UpdateImpl. It cannot fail,
            // since update was just built as an UpdateImpl.
            admtFormBO.update(model.getUuid(), (UpdateImpl) update);
            return new ObjectWebDataservice(new IdentityDTO(model.getUuid()));
        }
        else
        {
            return new ObjectWebDataservice(new IdentityDTO(admtFormBO.add(model)));
        }
    }
}
