/*
 * Serves the department list of a firm for cms/firm/department by asking the management proxy for
 * the firm owner's departments, optionally under the parentID request parameter. A null proxy
 * result becomes an empty SearchDTO, so a successful call always answers with an object. Any
 * failure is logged, recorded on the action as a PROXY_FAIL violation and turned into a
 * WebOSBOException.
 */
package com.inet.xportal.cms.web.dataservice;

import com.inet.xportal.module.web.util.FirmServiceUtil;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.sphere.model.CMSFirm;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.data.ViolationDTO;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.XParamUtils;

import java.util.Map;

import javax.inject.Named;

@Named( "cmsfirmdepartment" )
@XPortalDataService( description = "Firm Department service" )
@XPortalPageRequest( uri = "cms/firm/department" , inherit = true , result = "json-xstream" )
public class FirmDepartmentDataservice extends CMSContextAbstraction
{
   
   @Override
   protected WebDataService service( final CMSFirm firm ,final AbstractBaseAction action , final Map<String , Object> params ) throws WebOSBOException
   {
      SearchDTO result = null;
      try
      {
         // The request header is built from the site model with both other arguments null, and
         // parentID is read from the parameters without a default.
         result = FirmServiceUtil.proxyMngm().departList( //
               FirmServiceUtil.headerBuilder( getSiteModel() , null , null ) , firm.getOwner() , XParamUtils.getString( "parentID" , params ) );
         
         if( result == null )
         {
            result = new SearchDTO();
         }
      }
      catch( Throwable t )
      {
         logger.error( "Proxy load fail." , t );
         // The violation is added before throwing, so the action carries the PROXY_FAIL reason
         // along with the exception.
         action.getViolation().add( new ViolationDTO( "PROXY" , "PROXY" , 1 , "PROXY_FAIL" ) );
         throw new WebOSBOException( "Bad request!" );
      }
      
      return new ObjectWebDataservice( result );
   }
   
}
