/*
 * Before handing an analytics record to a subclass, compiles its widget when the record is not yet
 * published. The request is rejected while a preview exists for the analytics uuid. The record's
 * datasource list is rebuilt from its master sources, and then the widget is compiled. The
 * subclass receives the analytics with its uuid as a separate argument; published records skip the
 * compile and go straight to it.
 */
package com.inet.xportal.thesis.biolap.dataservice;

import com.inet.xportal.thesis.biolap.data.OlapSource;
import com.inet.xportal.thesis.biolap.widget.OlapBIWidgetDeploy;
import com.inet.xportal.thesis.bo.OlapAnalyticsBO;
import com.inet.xportal.thesis.model.OlapAnalytics;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.cache.WebContentManager;
import com.inet.xportal.web.data.ViolationDTO;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.WebDataService;

import java.util.List;
import java.util.Map;

import javax.inject.Inject;

public abstract class OlapAnalyticsCompileAbstraction extends OlapAnalyticsAbstraction {

   /**
    * This field hides the same-named field of OlapAnalyticsAbstraction; code in this class reads
    * this one.
    */
   @Inject
   protected OlapAnalyticsBO analyticsBO;

   @Override
   protected WebDataService service(String organId, List<String> datasources,
         List<String> roles, OlapAnalytics analytics, AbstractBaseAction action,
         Map<String, Object> parameters) throws WebOSBOException {
      // Published analytics skip the preview check and the compile, so their datasource list is
      // left unchanged.
      if (!analytics.isPublished()) {
         // A preview active for this uuid blocks the compile, and the request fails with
         // TEMPLATE_PREVIEW.
         if (WebContentManager.INSTANCE
               .previewExisted(analytics.getUuid())) {
            logger.error("Analytics is prewving...");
            action.getViolation().add(
                  new ViolationDTO("TEMPLATE", "TEMPLATE",
                        1,
                        "TEMPLATE_PREVIEW"));
            throw new WebOSBOException("Bad request!");
         }
         // The list is cleared and refilled from the masters without duplicates, keeping
         // first-seen order; for example, masters on A, B, A give [A, B].
         analytics.getDatasource().clear();
         for (OlapSource source : analytics.getMasters()) {
            if (analytics.getDatasource().contains(source.getOlapDatasource()))
               continue;
            analytics.getDatasource().add(source.getOlapDatasource());
         }
         // Any Throwable from the compile becomes a TEMPLATE_FORMAT violation and a bad-request
         // exception, so the subclass is not reached.
         try {
            new OlapBIWidgetDeploy(analyticsBO).analyticsWidget(analytics,
                  action.getSiteID(), action.getServletContext(),
                  analytics.getMasters());
         } catch (Throwable e) {
            logger.error("Analytics template compile fail.", e);
            action.getViolation().add(
                  new ViolationDTO("TEMPLATE", "TEMPLATE",
                        1, "TEMPLATE_FORMAT"));
            throw new WebOSBOException("Bad request!");
         }
      }
      // The uuid is passed separately so subclasses have the key without reading it from the
      // analytics object.
      return service(organId, datasources, roles, analytics,
            analytics.getUuid(), action, parameters);
   }

   protected abstract WebDataService service(String organId,
         List<String> datasources, List<String> roles, OlapAnalytics analytics,
         String uuid, AbstractBaseAction action, Map<String, Object> parameters)
         throws WebOSBOException;
}
