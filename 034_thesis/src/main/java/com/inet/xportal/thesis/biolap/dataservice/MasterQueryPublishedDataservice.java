/*
 * Publishes a master query that MasterQueryAbstraction has resolved by name. The query is marked
 * published, its master widget is compiled, an uploaded image is stored, and then the updated
 * query is saved. A query that is already published is returned unchanged.
 */
package com.inet.xportal.thesis.biolap.dataservice;

import com.inet.xportal.thesis.biolap.widget.OlapBIWidgetDeploy;
import com.inet.xportal.thesis.bo.OlapImageBO;
import com.inet.xportal.thesis.model.OlapMasterQuery;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.action.FileUploadAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.data.ViolationDTO;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;

import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

@Named("masterquerypublished")
@XPortalDataService(roles = "$user_analytic", description = "Master Query service")
@XPortalPageRequest(uri = "masterquery/published",
      action = "com.inet.xportal.web.action.FileUploadAction",
      inherit = true, transaction = true, result = "json-xstream")
public class MasterQueryPublishedDataservice extends MasterQueryAbstraction {

   @Inject
   private OlapImageBO imageBO;

   @Override
   protected WebDataService service(String organId, String datasource,
         List<String> roles, OlapMasterQuery query, AbstractBaseAction action,
         Map<String, Object> parameters) throws WebOSBOException {
      // Calling publish again on a published query does nothing, so widgets and images are not
      // rebuilt.
      if (!query.isPublished()) {
         // The flag is set before the widget compile; if the compile fails, the exception is
         // thrown before update, so the change is not saved.
         query.setPublished(true);
         try {
            new OlapBIWidgetDeploy(queryBO).masterWidget(query,
                  action.getSiteID(), action.getServletContext());
         } catch (Throwable e) {
            logger.error("Master template compile fail.", e);
            action.getViolation().add(
                  new ViolationDTO("TEMPLATE", "TEMPLATE",
                        1, "TEMPLATE_FORMAT"));
            throw new WebOSBOException("Bad request!");
         }
         // The page annotation sets FileUploadAction as this request's action, which is what makes
         // this cast hold.
         imageUpload(imageBO, query.getUuid(), query,
               (FileUploadAction) (Object) action, parameters);
         // Saving comes last, so the stored record only reflects a compile that succeeded.
         queryBO.update(query.getUuid(), query);
      }
      return new ObjectWebDataservice(query);
   }
}
