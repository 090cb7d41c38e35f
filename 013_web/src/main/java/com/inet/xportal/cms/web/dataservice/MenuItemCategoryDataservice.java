/*
 * Returns the category strings used by menu items of the current site, scoped to the firm's CMS
 * prefix and the request language, as a JSON list for cms/menuitem/category.
 */
package com.inet.xportal.cms.web.dataservice;

import com.inet.xportal.cms.web.bo.CMSItemBO;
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

@Named( "cmsmenuitemcategory" )
@XPortalDataService( description = "Menu Item Category service" )
@XPortalPageRequest( uri = "cms/menuitem/category" , inherit = true , result = "json-xstream" )
public class MenuItemCategoryDataservice extends CMSContextAbstraction
{
   @Inject
   private CMSItemBO itemBO;
   
   @Override
   protected WebDataService service( CMSFirm firm , AbstractBaseAction action , Map<String , Object> params ) throws WebOSBOException
   {
      // queryCategoryByMenu returns a raw list, hence the unchecked suppression. A null result is
      // replaced by an empty list, so clients always receive a list and never null.
      @SuppressWarnings( "unchecked" )
      List<String> categories = itemBO.queryCategoryByMenu( action.getSiteID() , getCMSPrefix( firm ) , getLanguage( action , params ) );
      if( categories == null )
      {
         categories = new ArrayList<String>();
      }
      
      return new ListWebDataservice( categories );
   }
}
