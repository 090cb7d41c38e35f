/*
 * Deletes one ACL entry of the caller's firm and site, named by the acl parameter, and returns the
 * removed model as JSON. A missing name is recorded as a violation on the action and ends the
 * request with an exception before anything is deleted.
 */
package com.inet.xportal.nosql.web.dataservice;

import com.inet.xportal.nosql.web.bo.FirmACLBO;
import com.inet.xportal.nosql.web.model.FirmACLModel;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.data.ViolationDTO;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.XParamUtils;

import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.shiro.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The ACL deletion web data service.
 */
@Named("aclroledelete")
@XPortalPageRequest(uri = "system/acl/delete", transaction = true, result = "json-xstream")
@XPortalDataService(roles = { "$firm_admin" }, description = "ACL role service")
public class ACLDeleteDataservice extends DataServiceMarker {

   private static final Logger logger = LoggerFactory.getLogger(ACLDeleteDataservice.class);

   @Inject
   private FirmACLBO aclBO;

   @Override
   protected WebDataService service(final AbstractBaseAction action, Map<String, Object> data)
         throws WebOSBOException {
      String aclname = XParamUtils.getString("acl", data);
      // The violation is added before the throw, so the client receives the ACL_MISSED code along
      // with the error.
      if (!StringUtils.hasLength(aclname)) {
         logger.error("ACL ID from paramater [acl] is required");
         action.getViolation().add(new ViolationDTO("ACL_ID", "ACL_ID", 1, "ACL_MISSED"));
         throw new WebOSBOException("Bad request!");
      }

      FirmACLModel model = this.aclBO.deleteACL(action.getFirmPrefix(),
            action.getSitePrefix(), aclname);
      // A null from deleteACL is replaced with an empty model, so the response always carries an
      // object.
      if (model == null) {
         model = new FirmACLModel();
      }
      return new ObjectWebDataservice(model);
   }
}
