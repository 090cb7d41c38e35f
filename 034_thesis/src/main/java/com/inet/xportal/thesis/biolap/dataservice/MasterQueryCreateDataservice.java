/*
 * Builds a new master query from the bound request model and the raw parameters, then stores it
 * through the query BO and returns it. The name is required; organisation and datasource come from
 * the caller's context. Comma-separated expressions, dimension flags or filters, and measures are
 * copied in using the datasource's known dimensions and measures. Per-measure subgroup entries are
 * collected last, because they depend on the dimensions set earlier.
 */
package com.inet.xportal.thesis.biolap.dataservice;

import com.inet.xportal.nosql.web.data.PairValueDTO;
import com.inet.xportal.thesis.biolap.query.AnalyticsAbstraction;
import com.inet.xportal.thesis.bo.OlapMasterQueryBO;
import com.inet.xportal.thesis.model.OlapMasterQuery;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.data.ViolationDTO;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.XParamUtils;

import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.shiro.util.StringUtils;

@Named("masterquerycreate")
@XPortalDataService(roles = "$user_analytic", description = "Master Query service")
@XPortalPageRequest(uri = "masterquery/create", inherit = true, transaction = true, result = "json-xstream")
public class MasterQueryCreateDataservice extends AnalyticsAbstraction {

   @Inject
   private OlapMasterQueryBO queryBO;

   @Override
   protected WebDataService service(String organId, String datasource,
         List<String> roles, AbstractBaseAction action,
         Map<String, Object> parameters) throws WebOSBOException {
      // The request fields are bound onto this model object first; the steps below add to that
      // object or overwrite parts of it.
      OlapMasterQuery query = action
            .getModel(OlapMasterQuery.class);
      if (!StringUtils.hasLength(query.getName())) {
         logger.error("Query name is required.");
         action.getViolation().add(
               new ViolationDTO("QUERY_NAME", "QUERY_NAME",
                     1, "SQUERY_NAME_MISSED"));
         throw new WebOSBOException("Bad request!");
      }
      query.setOrganId(organId);
      query.setDatasource(datasource);
      String temp = XParamUtils.getString("expression", parameters);
      if (StringUtils.hasLength(temp)) {
         // Each comma-separated piece becomes its own expression, so "a,b" adds two expressions in
         // that order.
         String[] values = temp.split(",");
         for (String value : values) {
            query.expression(value);
         }
      }
      // Only dimensions the datasource declares are read, so request parameters with other names
      // are ignored here.
      for (PairValueDTO dim : dimensions(datasource)) {
         temp = XParamUtils.getString(dim.getName(), parameters);
         if (!StringUtils.hasLength(temp))
            continue;
         logger.debug("Dimension {} with value : {}", dim.getName(), temp);
         // "true" or "false", in any letter case, toggles the dimension; any other non-empty
         // value, such as region=north, becomes a filter on that dimension.
         if ("true".equalsIgnoreCase(temp) || "false".equalsIgnoreCase(temp)) {
            query.dimension(dim.getName(), XParamUtils.getBoolean(temp));
         } else {
            query.filter(dim.getName(), temp);
         }
      }
      for (String meas : measures(datasource).keySet()) {
         // Only the parameter's presence counts here; its value decides display below.
         if (!parameters.containsKey(meas))
            continue;
         logger.debug("Measure : {}", meas);
         query.measure(meas);
         // With a default of true, a bare measure parameter is shown, while something like
         // revenue=false still adds the measure but lists it as not displayed.
         if (!XParamUtils.getBoolean(meas, parameters, Boolean.TRUE))
            query.getNodisplay().add(meas);
      }
      // The subgroup map is rebuilt only when at least one measure exists; otherwise it is left as
      // bound from the model.
      if (query.getMeasures().size() > 0) {
         query.getSubgroup().clear();
         for (String meas : query.getMeasures()) {
            subgroup(query, meas, parameters);
         }
      }
      // Added only after every field is set, within the request transaction declared on the page
      // annotation.
      queryBO.add(query);
      return new ObjectWebDataservice(query);
   }

   // Collects parameters named <measure>_<dimension>_<key> into the subgroup map
   private void subgroup(OlapMasterQuery query, String measurment,
         Map<String, Object> parameters) {
      for (String name : parameters.keySet()) {
         // For example, "sales_region_north" splits into three tokens and is stored as
         // "sales/region/north"; names with more or fewer underscores are skipped.
         String[] tokens = name.split("_");
         if (tokens.length != 3)
            continue;
         if (!tokens[0].equals(measurment))
            continue;
         // Only dimensions already present in the query's dimension map count, which is why this
         // runs after the dimension loop in service.
         if (!query.getDimensions().containsKey(tokens[1]))
            continue;
         String value = XParamUtils.getString(name, parameters);
         // Empty values are dropped, so a blank parameter never creates a subgroup entry.
         if (StringUtils.hasLength(value)) {
            query.getSubgroup()
                  .put(tokens[0] + "/" + tokens[1] + "/" + tokens[2], value);
         }
      }
   }
}
