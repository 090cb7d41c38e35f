/*
 * Returns recent items across the firm's category groups as a JSON list, queried by groups and
 * request language. An empty list is returned when the query yields nothing.
 */
package com.inet.xportal.cms.web.grpservice;

import com.inet.xportal.cms.web.bo.CMSItemBO;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.sphere.model.CMSFirm;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.ListWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

@Named( "cmsfrmgrouprecently" )
@XPortalDataService( description = "CMS recently service" )
@XPortalPageRequest( uri = "cms/frmgroup/recently" , inherit = true , result = "json-xstream" )
public class CMSFrmGroupRecentlyDataservice extends CMSFrmGroupAbstraction
{
   @Inject
   private CMSItemBO itemBO;

   @Override
   protected WebDataService service( final Map<String , List<String>> groups , final CMSFirm firm , final AbstractBaseAction action , final Map<String , Object> params ) throws WebOSBOException
   {
      // No request parameter changes the amount. The call always passes 0 and the configured
      // recently value from the item configuration.
      SearchDTO founds = itemBO.queryByGroups( action.getSiteID() , groups , getLanguage( action , params ) , 0 , itemBO.getConfigure().getRecently() );

      // A null SearchDTO becomes an empty list. Otherwise the result's item list is passed to the
      // response.
      if( founds == null )
      {
         return new ListWebDataservice( new ArrayList<>() );
      }
      else
      {
         return new ListWebDataservice( founds.getItems() );
      }
   }
}
