/*
 * Resolves the "name" request parameter to a stored master query for the caller's organisation and
 * datasource, then passes the loaded query to the subclass's six-argument service. A missing name
 * or an unknown query adds a violation to the action and throws WebOSBOException, so subclass code
 * only runs with a non-null query. Subclasses can also call notInUsed to ask the analytics BO
 * whether any analytics still references a query id before they change or remove it.
 */
package com.inet.xportal.thesis.biolap.dataservice;

import com.inet.xportal.thesis.biolap.query.AnalyticsAbstraction;
import com.inet.xportal.thesis.bo.OlapAnalyticsBO;
import com.inet.xportal.thesis.bo.OlapMasterQueryBO;
import com.inet.xportal.thesis.model.OlapMasterQuery;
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

public abstract class MasterQueryAbstraction extends AnalyticsAbstraction {

   @Inject
   protected OlapMasterQueryBO queryBO;

   /**
    * Declared final so no subclass can skip the name check and lookup; subclasses plug in through
    * the abstract overload below.
    */
   @Override
   protected final WebDataService service(String organId, String datasource,
         List<String> roles, AbstractBaseAction action,
         Map<String, Object> parameters) throws WebOSBOException {
      String name = XParamUtils.getString("name", parameters);
      if (!StringUtils.hasLength(name)) {
         logger.error("Query name is required.");
         action.getViolation().add(
               new ViolationDTO("QUERY_NAME", "QUERY_NAME",
                     1, "SQUERY_NAME_MISSED"));
         throw new WebOSBOException("Bad request!");
      }
      // The lookup is scoped by organId and datasource, so a name that exists only under another
      // datasource counts as not found.
      OlapMasterQuery query = queryBO.loadByName(organId, datasource, name);
      if (query == null) {
         logger.error("Query name {} is not found.", name);
         action.getViolation().add(
               new ViolationDTO("QUERY_NAME", "QUERY_NAME",
                     1, "SQUERY_NOT_FOUND"));
         throw new WebOSBOException("Bad request!");
      }
      // Hands control to the subclass with the resolved query added to the original arguments.
      return service(organId, datasource, roles, query, action, parameters);
   }

   protected abstract WebDataService service(String organId, String datasource,
         List<String> roles, OlapMasterQuery query, AbstractBaseAction action,
         Map<String, Object> parameters) throws WebOSBOException;

   /**
    * Returns the negation of OlapAnalyticsBO.inused for this organisation; the BO is fetched from
    * the web context cache on each call instead of being injected.
    */
   protected final boolean notInUsed(String organId, String queryid) {
      if (WebContext.INSTANCE.cache().getBean(OlapAnalyticsBO.class)
            .inused(organId, queryid))
         return false;
      return true;
   }

}
