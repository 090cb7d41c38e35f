/*
 * Concrete asset manager built on the CMSContext content factory, using the injected
 * CMSAssetFileBO as its file store for every file operation of the base class. It also acts as a
 * DynamicAssetReader for the imgCMS, videoCMS and fileCMS types, turning a list of asset
 * references into the matching folders in reference order.
 */
package com.inet.xportal.cms.web.bo;

import com.inet.xportal.cms.web.model.CMSAssetModel;
import com.inet.xportal.common.utils.ListUtils;
import com.inet.xportal.nosql.web.annotation.DataSecurity;
import com.inet.xportal.nosql.web.bf.MagicContentBF;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.sphere.annotation.AssetReaderAnnotation;
import com.inet.xportal.sphere.model.CMSFirm;
import com.inet.xportal.sphere.provider.DynamicAssetReader;
import com.inet.xportal.web.context.ContentContext;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.shiro.util.CollectionUtils;
import org.apache.shiro.util.StringUtils;

@Named("CMSAssetManagerBO")
@DataSecurity(owner = "author", firm = "firm", category = "CMS Asset")
@AssetReaderAnnotation(types = { "imgCMS", "videoCMS", "fileCMS"})
public class CMSAssetManagerBO extends CMSAssetManagerAbstraction implements DynamicAssetReader{

    @Inject   
    private CMSAssetFileBO fileBO;
    
    @Inject
    protected CMSAssetManagerBO(@ContentContext(context="CMSContext")MagicContentBF bf) {
        super( bf);
    }
    
    public CMSAssetFileAbstraction getFileBO() {
        return this.fileBO;
    }
    
    @Override
    public Object assetBuilder( CMSFirm firm, String type, List<String> assetRefs, String fieldname ) {
        // type is passed in the firm position of queryIDs, so folders are matched on firm = type.
        // null is returned when refs or type are empty or nothing is found.
        if (!CollectionUtils.isEmpty( assetRefs ) && StringUtils.hasLength( type )){
            SearchDTO<CMSAssetModel> assets = queryIDs( type , assetRefs);
            if (assets != null && assets.getTotal() >0){
                // Folders are keyed by uuid so that ListUtils.orderList can arrange them in the
                // order of assetRefs.
                Map<String , CMSAssetModel> items = new HashMap<>();
                for (CMSAssetModel asset : assets.getItems() ){
                    items.put( asset.getUuid(), asset );
                }
                return ListUtils.orderList( assetRefs, items );
            }
        }
        return null;
    }

}
