/*
 * Returns, as JSON, the denied-application records of the caller's firm, in the SearchDTO form
 * that ApplicationDeniedBO's query produces.
 */
package com.inet.xportal.nosql.web.dataservice;

import com.inet.xportal.nosql.web.bo.ApplicationDeniedBO;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;

import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

/**
 * Lists the denied applications of the firm.
 */
@Named("appdeniedlist")
@XPortalPageRequest(uri = "system/application/denied", result = "json-xstream")
@XPortalDataService(roles = { "$firm_admin" }, description = "Application Denied service")
public class ApplicationDeniedDataservice extends DataServiceMarker {

   @Inject
   private ApplicationDeniedBO appDeniedBO;

   @Override
   protected WebDataService service(final AbstractBaseAction action, Map<String, Object> data)
         throws WebOSBOException {
      // No paging or filter parameters are read; the firm prefix alone selects the records.
      SearchDTO result = this.appDeniedBO.query(action.getFirmPrefix());
      // A null query result is replaced with an empty SearchDTO, so the client always gets a
      // search object rather than a null body.
      if (result == null) {
         result = new SearchDTO<String>();
      }

      return new ObjectWebDataservice(result);
   }
}
