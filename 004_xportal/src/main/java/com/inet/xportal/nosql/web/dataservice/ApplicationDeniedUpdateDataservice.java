/*
 * Creates or updates the denied-account list for one named application in the caller's firm, then
 * returns the firm's full denied list as JSON. The name and a comma-separated account list are
 * both required. Unlike the other services here, a missing value only logs and throws; no
 * violation is added to the action.
 */
package com.inet.xportal.nosql.web.dataservice;

import com.inet.xportal.nosql.web.bo.ApplicationDeniedBO;
import com.inet.xportal.nosql.web.model.ApplicationDeniedModel;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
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
 * Add or update the denied application in the firm.
 */
@Named("appdeniedupdate")
@XPortalPageRequest(uri = "system/application/update", transaction = true, result = "json-xstream")
@XPortalDataService(roles = { "$firm_admin" }, description = "Application Denied service")
public class ApplicationDeniedUpdateDataservice extends DataServiceMarker {

   private static final Logger logger = LoggerFactory.getLogger(ApplicationDeniedUpdateDataservice.class);

   @Inject
   private ApplicationDeniedBO appDeniedBO;

   @Override
   protected WebDataService service(final AbstractBaseAction action, Map<String, Object> data)
         throws WebOSBOException {
      String name = XParamUtils.getString("name", data);
      String account = XParamUtils.getString("account", data);
      if (!(StringUtils.hasLength(name) && StringUtils.hasLength(account))) {
         logger.error("The application name and account to be denied are required.");
         throw new WebOSBOException("Bad request!");
      }

      // The name is the lookup key. When no record exists, a new one is built with this firm
      // prefix and added. Otherwise the existing record's accounts are replaced, not merged.
      ApplicationDeniedModel model = this.appDeniedBO.loadByName(action.getFirmPrefix(), name);
      if (model == null) {
         model = new ApplicationDeniedModel();
         model.setFirmContext(action.getFirmPrefix());
         model.setName(name);
         // Accounts are split on commas without trimming, so 'u1,u2' stores two entries.
         model.setAccounts(CollectionUtils.asList(account.split(",")));
         this.appDeniedBO.add(model);

      } else {
         model.setAccounts(CollectionUtils.asList(account.split(",")));
         this.appDeniedBO.update(model.getUuid(), model);
      }

      // The response is a fresh query rather than the single model, so it reflects every denied
      // application of the firm after this change.
      return new ObjectWebDataservice(this.appDeniedBO.query(action.getFirmPrefix()));
   }

}
