/*
 * Lists menu items of the current site for the firm's CMS prefix and the request language. With
 * all=true, every item is requested in one query. Otherwise the optional group and cate parameters
 * filter the items and the result is paged. A null query result becomes an empty SearchDTO.
 */
package com.inet.xportal.cms.web.dataservice;

import com.inet.xportal.cms.web.bo.CMSItemBO;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.sphere.model.CMSFirm;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.XParamUtils;

import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

@Named( "cmsmenuitemlist" )
@XPortalDataService( description = "Menu Item service" )
@XPortalPageRequest( uri = "cms/menuitem/list" , inherit = true , result = "json-xstream" )
public class MenuItemDataservice extends CMSContextAbstraction
{
   @Inject
   private CMSItemBO itemBO;
   
   @Override
   protected WebDataService service( CMSFirm firm , AbstractBaseAction action , Map<String , Object> params ) throws WebOSBOException
   {
      SearchDTO sr = null;
      String cmsPrefix = getCMSPrefix( firm );
      String language = getLanguage( action , params );
      
      if( XParamUtils.getBoolean( "all" , params , false ) )
      {
         sr = itemBO.queryByMenu( action.getSiteID() , cmsPrefix , language );
      }
      else
      {
         // A missing group or cate is passed on as an empty string rather than null.
         String group = XParamUtils.getString( "group" , params , "" );
         String cate = XParamUtils.getString( "cate" , params , "" );
         int size = getPageSize( params , 10 );
         // The skip count passed on is page number times page size. With the defaults, page 0 and
         // size 10, the first 10 items are requested. Page 2 with size 10 skips 20 items.
         int offset = getPageNumber( params , 0 );
         
         sr = itemBO.queryByMenu( action.getSiteID() , cmsPrefix , language , group , cate , offset * size , size );
      }
      
      if( sr == null )
      {
         sr = new SearchDTO();
      }
      
      return new ObjectWebDataservice( sr );
   }
}
