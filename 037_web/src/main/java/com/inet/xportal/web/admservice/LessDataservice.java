/*
 * Lists the less items held in the LessManager cache for the current site. The list is narrowed to
 * one module when the "module" request parameter is non-empty. Both helpers walk every cache key
 * and compare fields with equals, so the cost grows with the whole cache, not with one site.
 * Neither consults a deploy handler or storage engine, so the result reflects only what is
 * currently cached.
 */
package com.inet.xportal.web.admservice;

import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.cache.LessManager;
import com.inet.xportal.web.data.LessItemDTO;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.interfaces.ListWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.XParamUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.inject.Named;

import org.apache.shiro.util.StringUtils;

@Named( "lesslist" )
@XPortalDataService( roles = "$firm_admin", description="Less service" )
@XPortalPageRequest(uri="system/less/list", result="json-xstream")
public class LessDataservice extends DataServiceMarker {

   @Override
   protected WebDataService service( AbstractBaseAction action, Map<String, Object> ctxModel ) throws WebOSBOException {
      String module = XParamUtils.getString("module", ctxModel);
      // A missing or empty "module" parameter falls back to the site-only list rather than
      // matching items with an empty module.
      if (StringUtils.hasLength( module )) {
         return new ListWebDataservice<LessItemDTO>( less( action.getSiteID(), module ) );
      }
      return new ListWebDataservice<LessItemDTO>( less( action.getSiteID() ) );
   }

   // Returns null when the less cache is empty.
   private List<LessItemDTO> less( String site ) {
      // A non-empty cache with no item for this site yields an empty list; null comes back only
      // when the cache holds nothing.
      if (LessManager.INSTANCE.cache().cacheSize() > 0) {
         List<LessItemDTO> result = new ArrayList<LessItemDTO>( );
         for (String key : LessManager.INSTANCE.cache().getKeys()) {
            LessItemDTO item = LessManager.INSTANCE.cache().getItem( key );
            // Each cached item must have a non-null site; a null site argument just matches
            // nothing.
            if (item.getSite().equals( site )) {
               result.add( item );
            }
         }
         return result;
      }
      return null;
   }

   /**
    * Same scan as the site-only variant, but an item must match both site and module, and it
    * returns null when the cache is empty.
    */
   private List<LessItemDTO> less( String site, String module ) {
      if (LessManager.INSTANCE.cache().cacheSize() > 0) {
         List<LessItemDTO> result = new ArrayList<LessItemDTO>( );
         for (String key : LessManager.INSTANCE.cache().getKeys()) {
            LessItemDTO item = LessManager.INSTANCE.cache().getItem( key );
            // Module matching is exact: items saved with the default module "_##" appear only when
            // "_##" is requested.
            if (item.getSite().equals( site ) && item.getModule().equals( module )) {
               result.add( item );
            }
         }
         return result;
      }
      return null;
   }
}
