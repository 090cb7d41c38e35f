/*
 * Replaces the roles mapped to one ACL entry of the caller's firm and site. Both the acl id and
 * the comma-separated mapto list are required. Each missing value adds its own violation code and
 * throws before the business object is touched. The result is the model that mapRole returns, or
 * an empty model if it returns null.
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

import org.apache.shiro.util.CollectionUtils;
import org.apache.shiro.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The ACL update web data service.
 */
@Named("aclroleupdate")
@XPortalPageRequest(uri = "system/acl/update", transaction = true, result = "json-xstream")
@XPortalDataService(roles = { "$firm_admin" }, description = "ACL role service")
public class ACLUpdateDataservice extends DataServiceMarker {

   private static final Logger logger = LoggerFactory.getLogger(ACLUpdateDataservice.class);

   @Inject
   private FirmACLBO aclBO;

   @Override
   protected WebDataService service(final AbstractBaseAction action, Map<String, Object> data)
         throws WebOSBOException {
      String aclid = XParamUtils.getString("acl", data);
      if (!StringUtils.hasLength(aclid)) {
         logger.error("ACL ID from paramater [acl] is required");
         action.getViolation().add(new ViolationDTO("ACL_ID", "ACL_ID", 1, "ACL_MISSED"));
         throw new WebOSBOException("Bad request!");
      }
      // Unlike the create service, mapto is mandatory here, so this endpoint cannot be used to
      // clear every mapping of an entry.
      String mapto = XParamUtils.getString("mapto", data);
      if (!StringUtils.hasLength(mapto)) {
         logger.error("The paramater [mapto] is required");
         action.getViolation().add(new ViolationDTO("ROLE_ID", "ROLE_ID", 1, "ROLE_MISSED"));
         throw new WebOSBOException("Bad request!");
      }

      // The list is split on commas without trimming, so 'a, b' maps the two names 'a' and ' b'.
      FirmACLModel model = this.aclBO.mapRole(action.getFirmPrefix(), action.getSitePrefix(), aclid,
            CollectionUtils.asList(mapto.split(",")));
      // A null result becomes an empty model, so the JSON response is never null.
      if (model == null) {
         model = new FirmACLModel();
      }
      return new ObjectWebDataservice(model);
   }
}
