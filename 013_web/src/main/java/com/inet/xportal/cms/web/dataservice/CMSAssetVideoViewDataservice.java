/*
 * Resolves a stored media file, found by its "code" parameter, to a URL path, which is returned as
 * JSON rather than streamed. A file whose GridFS id is not an ObjectId is served from the
 * configured file server by that id. Any other file is copied once into the site's static images
 * folder, named after the code plus an extension derived from its mime type. Later requests reuse
 * that copy when it exists and is not empty. Failed lookups or copies record a PHOTO_CODE
 * violation and throw.
 */
package com.inet.xportal.cms.web.dataservice;

import com.inet.xportal.cms.web.bo.CMSAssetManagerBO;
import com.inet.xportal.cms.web.model.CMSBinaryModel;
import com.inet.xportal.util.FileUtil;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.data.FileServerSignal;
import com.inet.xportal.web.data.ViolationDTO;
import com.inet.xportal.web.dataservice.AbstractBinaryDataservice;
import com.inet.xportal.web.deployer.ConfigureLoader;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.MimeTypeUtil;
import com.inet.xportal.web.util.XParamUtils;
import com.inet.xportal.xdb.util.CommonUtil;

import java.io.File;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.shiro.util.StringUtils;

/**
 * View Video
 *
 */
@Named("cmsassetvideoview")
@XPortalDataService(description = "CMS Video service")
@XPortalPageRequest(uri = "cms/asset/videoview", inherit = true, result = "json-xstream")
public class CMSAssetVideoViewDataservice extends AbstractBinaryDataservice {
    @Inject
    private CMSAssetManagerBO assetBO;

    @Override
    protected WebDataService service(AbstractBaseAction action,Map<String, Object> sysdataMap)throws WebOSBOException {
        String code=XParamUtils.getString("code",sysdataMap);
        if( !StringUtils.hasLength(code)){
            logger.error("Photo Code is required.");
            action.getViolation().add(new ViolationDTO("PHOTO_CODE","PHOTO_CODE",1,"PHOTO_CODE_MISSED"));
            throw new WebOSBOException("Bad request!");
        }
        CMSBinaryModel metadata=assetBO.getFileBO().loadByCode(code);
        if(metadata==null){
            logger.error("Photo Code {} is not found.", code);
            action.getViolation().add(new ViolationDTO("PHOTO_CODE","PHOTO_CODE",1,"PHOTO_NOT_FOUND"));
            throw new WebOSBOException("Bad request!");
        }
        // A gridfsUUID that is not an ObjectId is treated as a path on the file server, and that
        // path is returned directly without copying anything.
        if(ConfigureLoader.INSTANCE.fileserver() && !CommonUtil.isObjectId(metadata.getGridfsUUID())) {
            logger.debug("Load Photo with code {} on file server", code);
            return new ObjectWebDataservice(new FileServerSignal(FileUtil.pathBuilder(ConfigureLoader.INSTANCE.fileserverPath(), metadata.getGridfsUUID())));
        }
        String extentionName=MimeTypeUtil.getExtentionByMimeType(metadata.getMimetype());
        logger.debug("Imange extension : {}",extentionName);
        if(!StringUtils.hasLength(extentionName)){
            // A mime type with no known extension still yields a usable name, so code "abc"
            // becomes "abc.tmp".
            extentionName="tmp";
        }

        String imageFolder=FileUtil.folderBuilder(WebContext.INSTANCE.cache().staticContentPath(),action.getSiteID(),"images");
        logger.debug("Image path {} is genarated",imageFolder);
        // The cache name depends only on the code and extension. A file that already exists under
        // that name is reused even if the stored content changed.
        final String fileName=code+ "."+extentionName;
        File outputFile=new File(imageFolder,fileName);
        // An existing file of zero length does not count as cached, so it is fetched again below.
        if(outputFile.exists() && outputFile.length()>0){
            return urlPath(action.getSiteID(),fileName);
        }
        // getLast writes the stored content into outputFile. The size check afterwards is the only
        // sign that the write worked.
        assetBO.getFileBO().getLast(metadata,outputFile);
        if(outputFile.exists() && outputFile.length()>0){
            return urlPath(action.getSiteID(),fileName);
        }
        logger.error("Photo Code {} is not found.", code);
        action.getViolation().add(new ViolationDTO("PHOTO_CODE","PHOTO_CODE",1,"PHOTO_NOT_FOUND"));
        throw new WebOSBOException("Bad request!");
    }
    /**
     * Builds a relative path from "site", the site ID, "images" and the file name, matching the
     * folder the file was written to.
     */
    private WebDataService urlPath(String sitekey,String fileName){
        return new ObjectWebDataservice(FileUtil.pathBuilder("site",action.getSiteID(),"images",fileName));
    }
}
