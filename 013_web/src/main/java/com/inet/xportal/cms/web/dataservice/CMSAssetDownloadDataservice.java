/*
 * Streams a stored CMS asset, found by its "code" parameter, as a download or an inline view. A
 * missing or unknown code records a violation and throws. Otherwise the response takes its name,
 * mime type and view flag from the asset metadata. The content is written through a callback that
 * the FileDownloadAction invokes.
 */
package com.inet.xportal.cms.web.dataservice;

import com.inet.xportal.cms.web.bo.CMSAssetManagerBO;
import com.inet.xportal.cms.web.model.CMSBinaryModel;
import com.inet.xportal.sphere.model.CMSFirm;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.action.FileDownloadAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.data.ViolationDTO;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.IStreamRead;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.XParamUtils;

import java.io.OutputStream;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.shiro.util.StringUtils;

/**
 * Download file with stream.
 */
@Named("cmsassetdownload")
@XPortalDataService(description = "Asset service")
@XPortalPageRequest(uri = "cms/asset/download", inherit = true, action = "com.inet.xportal.web.action.FileDownloadAction", result = "stream")
public class CMSAssetDownloadDataservice extends CMSContextAbstraction {
    @Inject
    private CMSAssetManagerBO assetBO;
    @Override
    protected WebDataService service(CMSFirm firm, AbstractBaseAction action,Map<String, Object> sysdataMap)throws WebOSBOException {
        String code=XParamUtils.getString("code",sysdataMap);
        // Both failures throw the same "Bad request!" message, so only the violation code
        // (ASSET_CODE_MISSED versus ASSET_CODE_NOT_FOUND) tells them apart.
        if( !StringUtils.hasLength(code)){
            logger.error("Asset code is required.");
            action.getViolation().add(new ViolationDTO("ASSET_CODE","ASSET_CODE",1,"ASSET_CODE_MISSED"));
            throw new WebOSBOException("Bad request!");
        }
        final CMSBinaryModel metadata=assetBO.loadAssetByCode(code);
        if(metadata==null){
            logger.error("Asset code {} is not found.", code);
            action.getViolation().add(new ViolationDTO("ASSET_CODE","ASSET_CODE",1,"ASSET_CODE_NOT_FOUND"));
            throw new WebOSBOException("Bad request!");
        }
        // The view flag defaults to false, which means a download rather than an inline view.
        boolean view=XParamUtils.getBoolean("view",sysdataMap,Boolean.FALSE);
        String fileName=metadata.getFile();
        // The brief replaces the stored file name only when it holds a dot. A brief of
        // "report.pdf" is used, while "Annual report" falls back to metadata.getFile().
        if(StringUtils.hasLength(metadata.getBrief()) && metadata.getBrief().contains(".")){
            logger.info("Return file name with desc: {} ",metadata.getBrief());
            fileName=metadata.getBrief();
        }
        // The action decides when to call read. metadata is final so the anonymous callback can
        // capture it.
        return new ObjectWebDataservice((( FileDownloadAction) action).service(view, metadata.getMimetype(), fileName,new IStreamRead() {

            @Override
            public void read(OutputStream output) {
                // This overload writes the asset's bytes into the supplied output stream instead
                // of returning metadata.
                assetBO.loadAssetByCode(metadata, output);
            }

        }));
    }
}
