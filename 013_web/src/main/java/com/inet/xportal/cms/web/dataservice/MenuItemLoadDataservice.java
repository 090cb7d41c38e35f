/*
 * Loads menu items for a page, trying the lookups in a fixed order. First the action's page
 * pattern is looked up as an item URL, and a match is returned at once. Otherwise the menu
 * parameter decides the result. If it is missing, an empty MenuItemDTO is returned. If it holds a
 * comma-separated list, several items are wrapped in a MenuItemDTO. A single value loads one item,
 * falling back to an empty CMSItemModel. getFirm decides whether the menu lookups are scoped to
 * the firm's prefix.
 */
package com.inet.xportal.cms.web.dataservice;

import com.inet.xportal.cms.web.bo.CMSItemBO;
import com.inet.xportal.cms.web.data.MenuItemDTO;
import com.inet.xportal.cms.web.model.CMSItemModel;
import com.inet.xportal.sphere.model.CMSFirm;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.XParamUtils;

import java.util.ArrayList;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.shiro.util.CollectionUtils;
import org.apache.shiro.util.StringUtils;

@Named( "cmsmenuitemload" )
@XPortalDataService( description = "Menu Item service" )
@XPortalPageRequest( uri = "cms/menuitem/load" , inherit = true , result = "json-xstream" )
public class MenuItemLoadDataservice extends CMSContextAbstraction
{
   @Inject
   private CMSItemBO itemBO;

   @Override
   protected WebDataService service( CMSFirm firm , AbstractBaseAction action , Map<String , Object> params ) throws WebOSBOException
   {
      String url = getPattern( action );

      logger.debug( "Pattern Page Url: {}" , url );

      // An empty or missing pattern skips the URL lookup. A pattern with no matching item also
      // falls through to the menu parameter.
      if( StringUtils.hasLength( url ) )
      {
         CMSItemModel model = itemBO.loadByUrl( action.getSiteID() , getCMSPrefix( firm ) , url );

         logger.debug( "Found Menu Item: {}" , model );

         if( model != null )
         {
            return new ObjectWebDataservice( model );
         }
      }

      String menu = XParamUtils.getString( "menu" , params );
      if( !StringUtils.hasLength( menu ) )
      {
         return new ObjectWebDataservice( new MenuItemDTO( new ArrayList<CMSItemModel>() ) );
      }

      // "a,b" splits into two entries and takes the list path. "a" or "a," gives one entry,
      // because split drops trailing empty strings, and takes the single path with the raw menu
      // string.
      if( menu.split( "," ).length > 1 )
      {
         return new ObjectWebDataservice( new MenuItemDTO( itemBO.loadByMenu( action.getSiteID() , getFirm( firm , action , params ) , getLanguage( action , params ) , CollectionUtils.asList( menu.split( "," ) ) ) ) );
      }
      else
      {
         CMSItemModel model = itemBO.loadByMenu( action.getSiteID() , getFirm( firm , action , params ) , getLanguage( action , params ) , menu );

         if( model == null )
         {
            model = new CMSItemModel();
         }

         return new ObjectWebDataservice( model );
      }
   }

   protected String getFirm( CMSFirm firm , AbstractBaseAction action , Map<String , Object> params )
   {
      // The firm parameter defaults to true. When it reads false, the menu lookup gets an empty
      // string instead of the firm's CMS prefix.
      if( XParamUtils.getBoolean( "firm" , params , true ) )
      {
         return getCMSPrefix( firm );
      }

      return "";
   }
}
