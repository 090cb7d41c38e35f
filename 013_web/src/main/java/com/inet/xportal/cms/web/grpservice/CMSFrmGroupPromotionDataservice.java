/*
 * Returns hot-news items for the firm's category groups as the cms/frmgroup/promotion response.
 * The items are filtered by the request language and an optional position parameter. A null result
 * becomes an empty SearchDTO, so the response always holds an object.
 */
package com.inet.xportal.cms.web.grpservice;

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

import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

@Named( "cmsfrmgrouppromotion" )
@XPortalDataService( description = "CMS promotion service" )
@XPortalPageRequest( uri = "cms/frmgroup/promotion" , inherit = true , result = "json-xstream" )
public class CMSFrmGroupPromotionDataservice extends CMSFrmGroupAbstraction
{
   @Inject
   private CMSItemBO itemBO;

   @Override
   protected WebDataService service( final Map<String , List<String>> groups , final CMSFirm firm , final AbstractBaseAction action , final Map<String , Object> params ) throws WebOSBOException
   {
      // A missing position becomes -1 and is handed to queryHotnews unchanged. The remaining
      // arguments, 0 and the configured page value, are fixed, so no request parameter pages this
      // result.
      SearchDTO sh = itemBO.queryHotnews( action.getSiteID() , groups , getLanguage( action , params ) , XParamUtils.getInteger( "position" , params , -1 ) , 0 , itemBO.getConfigure().getPage() );

      if( sh == null )
      {
         sh = new SearchDTO();
      }

      return new ObjectWebDataservice( sh );
   }
}
