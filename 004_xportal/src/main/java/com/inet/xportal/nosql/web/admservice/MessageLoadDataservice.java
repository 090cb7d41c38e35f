/*
 * Loads one resource message for firm admins at system/message/load, using the id from the
 * request's UUIDModel. The lookup goes through ResourceMessageBO, not MessageKeyBO.
 */
package com.inet.xportal.nosql.web.admservice;

import com.inet.xportal.nosql.web.bo.ResourceMessageBO;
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

@Named("resmsgload")
@XPortalDataService(roles = "$firm_admin", description = "Resource Message service")
@XPortalPageRequest(uri = "system/message/load", model = "com.inet.xportal.web.model.UUIDModel")
public class MessageLoadDataservice extends DataServiceMarker {

  @Inject
  private ResourceMessageBO messageBO;

  @Override
  protected WebDataService service(AbstractBaseAction action, Map<String, Object> data) throws WebOSBOException {
    // The cast matches the model class declared in @XPortalPageRequest. The id is passed straight
    // to load, and whatever load returns is wrapped as the result.
    UUIDModel profileEntity = (UUIDModel) action.getModel();
    return new ObjectWebDataservice(messageBO.load(profileEntity.getId()));
  }
  
}
