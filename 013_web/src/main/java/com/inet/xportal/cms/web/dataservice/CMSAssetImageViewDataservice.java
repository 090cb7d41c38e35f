/*
 * Displays a stored CMS image in the browser, found by its "code" parameter. The lookup goes
 * through the asset manager's file BO. A missing code or an unknown one records a PHOTO_CODE
 * violation and throws "Bad request!". A found image is rendered by CMSAssetFileBO.viewImage,
 * which receives the FileDownloadAction so it can write the stream. The page request marks the
 * result as "stream-cache".
 */
package com.inet.xportal.cms.web.dataservice;

import com.inet.xportal.cms.web.bo.CMSAssetFileBO;
import com.inet.xportal.cms.web.bo.CMSAssetManagerBO;
import com.inet.xportal.cms.web.model.CMSBinaryModel;
import com.inet.xportal.sphere.model.CMSFirm;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.action.FileDownloadAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.data.ViolationDTO;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.XParamUtils;

import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.shiro.util.StringUtils;

/**
 * View Image in Browser
 *
 */
@Named("cmsassetphotoview")
@XPortalDataService(description = "Social Photo service")
@XPortalPageRequest(uri = "cms/asset/photoview", inherit = true, action = "com.inet.xportal.web.action.FileDownloadAction", result = "stream-cache")
public class CMSAssetImageViewDataservice extends CMSContextAbstraction {
    @Inject
    private CMSAssetManagerBO assetBO;
    @Override
    protected WebDataService service(CMSFirm firm, AbstractBaseAction action,Map<String, Object> sysdataMap)throws WebOSBOException {
        String code=XParamUtils.getString("code",sysdataMap);
        if( !StringUtils.hasLength(code)){
            logger.error("Photo Code is required.");
            action.getViolation().add(new ViolationDTO("PHOTO_CODE","PHOTO_CODE",1,"PHOTO_CODE_MISSED"));
            throw new WebOSBOException("Bad request!");
        }
        // This lookup goes through getFileBO().loadByCode, not the asset manager's loadAssetByCode
        // used by the download service.
        CMSBinaryModel metadata=assetBO.getFileBO().loadByCode(code);
        if(metadata==null){
            logger.error("Photo Code {} is not found.", code);
            action.getViolation().add(new ViolationDTO("PHOTO_CODE","PHOTO_CODE",1,"PHOTO_NOT_FOUND"));
            throw new WebOSBOException("Bad request!");
        }
        // Both casts are needed because viewImage belongs to CMSAssetFileBO and takes a
        // FileDownloadAction. getFileBO must therefore return that concrete type here.
        return new ObjectWebDataservice(((CMSAssetFileBO) assetBO.getFileBO()).viewImage(metadata,(FileDownloadAction) action));
    }
}
