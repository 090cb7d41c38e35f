/*
 * Gives group-based CMS services a category-group map for the firm before their own body runs. The
 * final three-argument service calls firmGroup, which asks CMSFirmGroupBO for the groups under the
 * firm's CMS prefix. It then makes sure the map is not empty and hands it to the abstract
 * four-argument service that subclasses implement. Because the entry point and firmGroup are
 * final, subclasses cannot skip or replace this group resolution.
 */
package com.inet.xportal.cms.web.grpservice;

import com.inet.xportal.cms.web.bo.CMSFirmGroupBO;
import com.inet.xportal.cms.web.dataservice.CMSContextAbstraction;
import com.inet.xportal.sphere.model.CMSFirm;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.WebDataService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import org.apache.shiro.util.CollectionUtils;

/**
 * Base service that resolves the firm's category groups before delegating to the service body
 *
 */
public abstract class CMSFrmGroupAbstraction extends CMSContextAbstraction
{
   @Inject
   protected CMSFirmGroupBO groupBO;

   @Override
   protected final WebDataService service( final CMSFirm firm , final AbstractBaseAction action , final Map<String , Object> params ) throws WebOSBOException
   {
      Map<String , List<String>> groups = firmGroup( firm , action , params );

      // A null or empty map gets one entry that keys the firm's own prefix to an empty list. For
      // prefix P with no groups, subclasses receive {P=[]}.
      if( CollectionUtils.isEmpty( groups ) )
      {
         if( groups == null )
         {
            groups = new HashMap<String , List<String>>();
         }

         groups.put( getCMSPrefix( firm ) , new ArrayList<String>() );
      }

      return service( groups , firm , action , params );

   }

   /**
    * Service body
    */
   protected abstract WebDataService service( final Map<String , List<String>> groups , final CMSFirm firm , final AbstractBaseAction action , final Map<String , Object> params ) throws WebOSBOException;

   /**
    * Event will execute before {@link #service(Map, CMSFirm, AbstractBaseAction, Map)}
    */
   protected final Map<String , List<String>> firmGroup( final CMSFirm firm , final AbstractBaseAction action , final Map<String , Object> params )
   {
      return groupBO.firmCategory( getCMSPrefix( firm ) );
   }
}
