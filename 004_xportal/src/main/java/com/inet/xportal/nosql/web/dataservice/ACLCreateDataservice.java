/*
 * Handles a create request for an ACL entry within the caller's firm. It takes the model already
 * bound to the action and, if a comma-separated mapto parameter is given, replaces the model's
 * role list with it. It then stamps the firm prefix and stores the entry through the injected
 * business object. The response is that model, with the identifier the store returned, as JSON.
 */
package com.inet.xportal.nosql.web.dataservice;

import com.inet.xportal.nosql.web.bo.FirmACLBO;
import com.inet.xportal.nosql.web.model.FirmACLModel;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.XParamUtils;

import java.util.ArrayList;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.shiro.util.StringUtils;

/**
 * The ACL creation web data service.
 */
@Named("aclrolecreate")
@XPortalPageRequest(uri = "system/acl/create", transaction = true, result = "json-xstream")
@XPortalDataService(roles = { "$firm_admin" }, description = "ACL role service")
public class ACLCreateDataservice extends DataServiceMarker {

   @Inject
   private FirmACLBO aclBO;

   @Override
   protected WebDataService service(final AbstractBaseAction action, Map<String, Object> data)
         throws WebOSBOException {
      FirmACLModel model = action.getModel(FirmACLModel.class);

      String mapto = XParamUtils.getString("mapto", data);
      // When mapto is absent or empty, the bound model's maps list is left as it is. Otherwise the
      // list is replaced with the split parts, so 'a,b' gives [a, b]; the parts are not trimmed.
      if (StringUtils.hasLength(mapto)) {
         model.setMaps(new ArrayList<String>());
         String[] arr = mapto.split(",");
         for (String str : arr) {
            model.getMaps().add(str);
         }
      }
      model.setFirmContext(action.getFirmPrefix());
      model.setUuid(this.aclBO.add(model));
      return new ObjectWebDataservice(model);
   }

}
