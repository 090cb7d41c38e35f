/*
 * Updates the departments, permissions and roles of one account in the caller's firm and site. It
 * then registers the client key pair again for that user on the current site. The account id is
 * required and must load. Departments are rebuilt from scratch on every call, while perms and
 * roles change only when their parameters are non-empty. The updated model is saved and returned
 * as JSON.
 */
package com.inet.xportal.nosql.web.dataservice;

import com.inet.xportal.cloud.bo.ClientApplicationBO;
import com.inet.xportal.nosql.web.bo.AccountBO;
import com.inet.xportal.nosql.web.bo.FirmDepartmentBO;
import com.inet.xportal.nosql.web.bo.SiteBO;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.nosql.web.model.AccountDataModel;
import com.inet.xportal.nosql.web.model.FirmDepartmentModel;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.data.ViolationDTO;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.XParamUtils;

import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.shiro.util.CollectionUtils;
import org.apache.shiro.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The account update web data service.
 */
@Named("accountroleupdate")
@XPortalPageRequest(uri = "system/account/role/update", transaction = true, result = "json-xstream")
@XPortalDataService(roles = { "$firm_admin" }, description = "Account Role service")
public class AccountUpdateDataservice extends DataServiceMarker {

   private static final Logger logger = LoggerFactory.getLogger(AccountUpdateDataservice.class);

   @Inject
   private AccountBO accountBO;

   @Inject
   private FirmDepartmentBO departmentBO;

   @Inject
   private ClientApplicationBO clientBO;

   @Override
   protected WebDataService service(final AbstractBaseAction action, Map<String, Object> data)
         throws WebOSBOException {
      String accountId = XParamUtils.getString("account", data);
      String depts = XParamUtils.getString("department", data);

      // Only the account id is checked here. An empty department parameter is valid and leaves the
      // account with no departments.
      if (!StringUtils.hasLength(accountId)) {
         logger.error("The accountID and departments are required.");
         action.getViolation().add(new ViolationDTO("DEPT_ID", "DEPT_ID", 1, "DEPT_MISSED"));
         throw new WebOSBOException("Bad request!");
      }

      AccountDataModel model = this.accountBO.load(action.getFirmPrefix(), action.getSitePrefix(), accountId);
      if (model == null) {
         logger.error("The accountID {} is not found or invalidate firm.", accountId);
         action.getViolation().add(new ViolationDTO("ACCOUNT", "ACCOUNT", 1, "ACCOUNT_NOT_FOUND"));
         throw new WebOSBOException("Bad request!");
      }

      // Clearing comes first, so the list ends up holding only departments found by the query
      // below. Ids that match no stored department are dropped.
      model.getDepartments().clear();
      if (StringUtils.hasLength(depts)) {
         logger.debug("The department {} update.", depts);
         SearchDTO result = this.departmentBO.query(action.getFirmPrefix(), action.getSitePrefix(),
               CollectionUtils.asList(depts.split(",")));
         if (result != null && result.getTotal() > 0) {
            logger.debug("The department found {}.", result.getTotal());
            // The contains test keeps each department uuid once, so even if the query returns a
            // department twice, only one entry is added.
            for (FirmDepartmentModel dept : (List<FirmDepartmentModel>) result.getItems()) {
               if (!model.getDepartments().contains(dept.getUuid())) {
                  model.getDepartments().add(dept.getUuid());
               }
            }
         }
      }

      // Empty perms or roles leave the stored values as they are, so this call cannot clear them.
      String perms = XParamUtils.getString("perms", data);
      if (StringUtils.hasLength(perms)) {
         model.setPerms(perms);
      }

      String roles = XParamUtils.getString("roles", data);
      if (StringUtils.hasLength(roles)) {
         model.setRoles(roles);
      }

      this.accountBO.update(accountId, model);
      // Key-pair registration runs after the save. It uses the site loaded from the bean cache by
      // the action's site id, together with the account's username.
      this.clientBO.ClientPairKeyRegister(
            WebContext.INSTANCE.cache().getBean(SiteBO.class).load(action.getSiteID()),
            model.getUsername());
      return new ObjectWebDataservice(model);
   }
}
