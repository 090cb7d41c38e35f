/*
 * Resolves the "name" request parameter to a stored analytics record for the caller's organisation
 * and passes it, with the datasource list, to the subclass's six-argument service. A missing name
 * or an unknown record adds a violation and throws WebOSBOException, so subclasses always get a
 * non-null analytics. notInUsed reports whether any system or custom page plugin still references
 * an analytics uuid.
 */
package com.inet.xportal.thesis.biolap.dataservice;

import com.inet.xportal.nosql.web.bo.PagePluginCustomBO;
import com.inet.xportal.nosql.web.bo.PagePluginSystemBO;
import com.inet.xportal.thesis.biolap.query.AnalyticsBase;
import com.inet.xportal.thesis.bo.OlapAnalyticsBO;
import com.inet.xportal.thesis.model.OlapAnalytics;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.data.ViolationDTO;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.XParamUtils;

import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import org.apache.shiro.util.StringUtils;

public abstract class OlapAnalyticsAbstraction extends AnalyticsBase {

   @Inject
   protected OlapAnalyticsBO analyticsBO;

   /**
    * Declared final so subclasses cannot skip the name check; unlike MasterQueryAbstraction, this
    * takes a list of datasources.
    */
   @Override
   protected final WebDataService service(String organId,
         List<String> datasources, List<String> roles, AbstractBaseAction action,
         Map<String, Object> parameters) throws WebOSBOException {
      String name = XParamUtils.getString("name", parameters);
      if (!StringUtils.hasLength(name)) {
         logger.error("Query name is required.");
         action.getViolation().add(
               new ViolationDTO("QUERY_NAME", "QUERY_NAME",
                     1, "SQUERY_NAME_MISSED"));
         throw new WebOSBOException("Bad request!");
      }
      // The lookup takes only organId and name, not a datasource, so names are resolved at
      // organisation level.
      OlapAnalytics analytics = analyticsBO.loadByName(organId, name);
      if (analytics == null) {
         logger.error("Query name {} is not found.", name);
         action.getViolation().add(
               new ViolationDTO("QUERY_NAME", "QUERY_NAME",
                     1, "SQUERY_NOT_FOUND"));
         throw new WebOSBOException("Bad request!");
      }
      // Hands control to the subclass with the resolved analytics added to the original arguments.
      return service(organId, datasources, roles, analytics, action, parameters);
   }

   protected abstract WebDataService service(String organId,
         List<String> datasources, List<String> roles, OlapAnalytics analytics,
         AbstractBaseAction action, Map<String, Object> parameters)
         throws WebOSBOException;

   /**
    * Returns true only when neither the system nor the custom page plugin BO reports the uuid as
    * in use; the custom BO is asked only when the system one answers no.
    */
   protected final boolean notInUsed(String uuid) {
      if (WebContext.INSTANCE.cache().getBean(PagePluginSystemBO.class)
            .inused(uuid))
         return false;
      if (WebContext.INSTANCE.cache().getBean(PagePluginCustomBO.class)
            .inused(uuid))
         return false;
      return true;
   }

}
