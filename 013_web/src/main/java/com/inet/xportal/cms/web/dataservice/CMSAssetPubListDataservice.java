/*
 * Returns one page of published assets in a given category for the current site and CMS prefix.
 * The asset type defaults to OTHERS. A missing category returns an empty SearchDTO without
 * querying. A null query result is also turned into an empty SearchDTO.
 */
package com.inet.xportal.cms.web.dataservice;

import com.inet.xportal.cms.web.bo.CMSAssetManagerBO;
import com.inet.xportal.cms.web.data.AssetType;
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

import org.apache.shiro.util.StringUtils;

@Named("cmsassetpublist")
@XPortalDataService(description = "Asset Category service")
@XPortalPageRequest(uri = "cms/asset/publist", inherit = true, result = "json-xstream")
public class CMSAssetPubListDataservice extends CMSContextAbstraction {
    @Inject
    private CMSAssetManagerBO assetBO;

    @Override
    protected WebDataService service(CMSFirm firm, AbstractBaseAction action,Map<String, Object> sysdataMap)throws WebOSBOException {
       final int pageSize=getPageSize(sysdataMap);
       // The page number is used as a page index and multiplied by the page size to get the skip
       // count. A page size of 10 on page 2 skips 20 records and returns up to 10.
       final int offset=getPageNumber(sysdataMap);
        String typestr=XParamUtils.getString("category",sysdataMap);
       if(!StringUtils.hasLength(typestr)){
            return new ObjectWebDataservice(new SearchDTO());
       }
        SearchDTO searchDTO=assetBO.queryPubAsset(action.getSiteID(), getCMSPrefix(firm),typestr,XParamUtils.getString("type",sysdataMap,AssetType.OTHERS.name()),pageSize*offset,pageSize);
        if(searchDTO==null){
            searchDTO=new SearchDTO();
        }
        return new ObjectWebDataservice(searchDTO);
    }
}
