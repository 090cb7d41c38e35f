/*
 * Returns every CMS category for the current site, CMS prefix and language as a SearchDTO. A null
 * result from the category BO is replaced by an empty SearchDTO before returning.
 */
package com.inet.xportal.cms.web.dataservice;

import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.sphere.model.CMSFirm;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;

import java.util.Map;

import javax.inject.Named;

@Named("cmscateall")
@XPortalDataService(description = "CMS Category service")
@XPortalPageRequest(uri = "cms/category/all", inherit = true, result = "json-xstream")
public class CMSCateAllDataservice extends CMSBaseAbstraction {


    @Override
    protected WebDataService service(CMSFirm firm, AbstractBaseAction action,Map<String, Object> sysdataMap)throws WebOSBOException {
        String appID=getCMSPrefix(firm);
        String lang=getLanguage(action, sysdataMap);
        SearchDTO searchDTO=cateBO.query(action.getSiteID(),appID,lang);
        if(searchDTO==null){
            searchDTO=new SearchDTO();
        }
        return new ObjectWebDataservice(searchDTO);
    }


}
