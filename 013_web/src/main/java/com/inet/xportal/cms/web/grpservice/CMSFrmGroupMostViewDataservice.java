/*
 * Lists the most viewed items across the firm's category groups. Analytics supplies a map from
 * item uuid to view count, limited by the configured mostly value. The uuids become ObjectIds, and
 * the items are loaded under the firm's CMS prefix. Each item is paired with its count in a
 * MostViewDTO, and the list is sorted by MostViewDTO's natural order. An empty analytics map or no
 * loaded items yields an empty list.
 */
package com.inet.xportal.cms.web.grpservice;

import com.inet.xportal.cms.web.bo.CMSAnalyticsBO;
import com.inet.xportal.cms.web.bo.CMSItemBO;
import com.inet.xportal.cms.web.data.MostViewDTO;
import com.inet.xportal.cms.web.model.CMSItemModel;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.sphere.model.CMSFirm;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.ListWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.xdb.business.BaseDBStore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.shiro.util.CollectionUtils;
import org.bson.types.ObjectId;

@Named( "cmsfirmgrouppopular" )
@XPortalDataService( description = "CMS Firm Group service" )
@XPortalPageRequest( uri = "cms/firmgroup/popular" , inherit = true , result = "json-xstream" )
public class CMSFrmGroupMostViewDataservice extends CMSFrmGroupAbstraction
{
   @Inject
   private CMSAnalyticsBO analyticsBO;
   @Inject
   private CMSItemBO itemBO;

   @Override
   protected WebDataService service( final Map<String , List<String>> groups , final CMSFirm firm , final AbstractBaseAction action , final Map<String , Object> params ) throws WebOSBOException
   {
      List<MostViewDTO> view = new ArrayList<>();

      // groups always has at least one entry, supplied by the base class, and getMostly from the
      // item configuration bounds the analytics query.
      Map<String , Integer> uuidOfViewForSiteCategory = analyticsBO.queryPopular( action.getSiteID() , groups , itemBO.getConfigure().getMostly() );
      if( !CollectionUtils.isEmpty( uuidOfViewForSiteCategory ) )
      {
         List<ObjectId> ids = new ArrayList<>();
         // Each analytics key is converted to a database id for the item query. The same keys are
         // later matched against model.getUuid() to find each count.
         for( String id : uuidOfViewForSiteCategory.keySet() )
         {
            ids.add( BaseDBStore.getId( id ) );
         }

         SearchDTO found = itemBO.query( getCMSPrefix( firm ) , false , ids );
         if( found == null || found.getTotal() <= 0 )
         {
            // no cms data found
         }
         else
         {
            // Collect view with menu item
            for( CMSItemModel model : (List<CMSItemModel>) found.getItems() )
            {
               // The count is looked up by the item's uuid. A loaded item whose uuid is not a key
               // in the map gets a null count from get.
               view.add( new MostViewDTO( model , uuidOfViewForSiteCategory.get( model.getUuid() ) ) );
            }

            // sort the menu item based on most view
            Collections.sort( view );
         }
      }

      return new ListWebDataservice( view );
   }
}
