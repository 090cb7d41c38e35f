/*
 * Returns the published asset categories for the current site, CMS prefix, asset type and
 * language. The asset type defaults to OTHERS. By default it returns a plain list. With moreInfo
 * set, it returns a SearchDTO whose categories are each filled with up to "top" published assets.
 * A category whose stored total is zero or less also gets its total recomputed. Null results from
 * the BO become empty containers, so callers always receive a DTO or a list.
 */
package com.inet.xportal.cms.web.dataservice;

import com.inet.xportal.cms.web.bo.CMSAssetManagerBO;
import com.inet.xportal.cms.web.data.AssetType;
import com.inet.xportal.cms.web.data.CMSAssetDTO;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.sphere.model.CMSFirm;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.ListWebDataservice;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.XParamUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

@Named("cmsassetpubcategory")
@XPortalDataService(description = "Asset Category service")
@XPortalPageRequest(uri = "cms/asset/pubcategory", inherit = true, result = "json-xstream")
public class CMSAssetPubCategoryDataservice extends CMSContextAbstraction {
    @Inject
    private CMSAssetManagerBO assetBO;

    @Override
    protected WebDataService service(CMSFirm firm, AbstractBaseAction action,Map<String, Object> sysdataMap)throws WebOSBOException {
        boolean moreInfo=XParamUtils.getBoolean("moreInfo",sysdataMap,Boolean.FALSE);
        if(moreInfo){
            SearchDTO searchDTO=assetBO.queryPubCategory(action.getSiteID(), getCMSPrefix(firm),XParamUtils.getString("type",sysdataMap,AssetType.OTHERS.name()),getLanguage(action,sysdataMap));
            if(searchDTO==null){
                // An empty SearchDTO keeps the loop below and the serialized response from failing
                // on null.
                searchDTO=new SearchDTO();
            }
            // This limit applies per category and defaults to one. With top=3 and four categories,
            // the response carries at most twelve assets.
            int recordsPerPage=XParamUtils.getInteger("top",sysdataMap,1);
            for(CMSAssetDTO cate:(List<CMSAssetDTO>)searchDTO.getItems()){
                // A non-positive total is treated as not yet counted. updateAssetTotal
                // recalculates it and the value is written back onto the DTO.
                if(cate.getTotal()<=0){
                    cate.setTotal(assetBO.updateAssetTotal(cate.getUuid()));
                }
                String order=XParamUtils.getString("order",sysdataMap,"-position");
                // The query starts at offset 0, so each category shows its first page in the given
                // order. That order defaults to "-position".
                SearchDTO result=assetBO.queryPubAssset(action.getSiteID(), getCMSPrefix(firm), cate.getUuid(),cate.getType(),0,recordsPerPage,order);
                // A category with no matching assets keeps whatever items it already had.
                if(result!=null && result.getTotal()>0){
                    cate.setItems(result.getItems());
                }
            }
            return new ObjectWebDataservice(searchDTO);
        }else{
            List cateogries= assetBO.assetPubCategory(action.getSiteID(), getCMSPrefix(firm),XParamUtils.getString("type",sysdataMap,AssetType.OTHERS.name()),getLanguage(action,sysdataMap));
            if(cateogries==null){
                cateogries=new ArrayList<>();
            }
            return new ListWebDataservice(cateogries);
        }

    }
}
