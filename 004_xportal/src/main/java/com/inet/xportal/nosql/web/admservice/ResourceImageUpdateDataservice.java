/*
 * Replaces the content of one existing image record, found by the uuid in the request model, with
 * the first uploaded file. The uuid is required and a path with a '..' segment is refused; unlike
 * the create service, the path is neither defaulted nor forced under /images. Name and type are
 * cleaned as on create, then the bytes go either through updateImage and the resource handler or
 * straight to the file system handler, and a non-empty uuid is broadcast to the cluster. The
 * result is the upload DTO, or a FAIL identity when the action is not a file upload or the name is
 * not a supported image.
 */
package com.inet.xportal.nosql.web.admservice;

import com.inet.base.util.FileUtils;
import com.inet.xportal.nosql.web.bo.ResourceImageBO;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.action.FileUploadAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.cluster.ClusterMessage;
import com.inet.xportal.web.cluster.MessageBroadcaster;
import com.inet.xportal.web.data.FileUploadDTO;
import com.inet.xportal.web.data.IdentityDTO;
import com.inet.xportal.web.data.UUIDMessage;
import com.inet.xportal.web.deployer.ConfigureLoader;
import com.inet.xportal.web.deployer.impl.FileDeployAbstraction;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.model.ResourceImageModel;
import com.inet.xportal.web.util.MimeTypeUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.shiro.util.CollectionUtils;
import org.apache.shiro.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The resource image dataservice.
 */
@Named(value = "resimageupdate")
@XPortalDataService(roles = "$firm_admin", description = "Resource Image service")
@XPortalPageRequest(uri = "system/images/update", action = "com.inet.xportal.web.action.FileUploadAction", transaction = true, result = "json-xstream")
public class ResourceImageUpdateDataservice extends DataServiceMarker {

    /**
     * Logger
     */
    private static final Logger logger = LoggerFactory.getLogger(ResourceImageUpdateDataservice.class);

    @Inject
    private ResourceImageBO resourceBO;

    /**
     * {@inheritDoc}
     */
    @Override
    protected WebDataService service(AbstractBaseAction action, Map<String, Object> params) throws WebOSBOException {
        ResourceImageModel model = action.getModel(ResourceImageModel.class);
        if (!StringUtils.hasLength(model.getUuid())) {
            logger.error("The resource UUID is required");
            throw new WebOSBOException("Bad request!");
        }
        // Checked only when a path is given; an empty path is accepted and left unchanged.
        if (StringUtils.hasLength(model.getPath()) && hasParentSegment(model.getPath())) {
            logger.error("Path {} is not accepted", model.getPath());
            throw new WebOSBOException("Bad request!");
        }
        
        logger.debug("File upload check...");
        if (action instanceof FileUploadAction) {
            FileUploadAction fAction = (FileUploadAction) action;
            // A missing or empty file list is a bad request; files after the first are ignored.
            if (CollectionUtils.isEmpty(fAction.getFileUpload())) {
                logger.error("File is required");
                throw new WebOSBOException("Bad request!");
            }

            // The configured resource handler must be a FileDeployAbstraction, or this cast throws
            // ClassCastException.
            FileDeployAbstraction rsHandler = (FileDeployAbstraction) ConfigureLoader.INSTANCE.ini().getSiteHandler().getResourceHandler();
            File file = fAction.getFileUpload().get(0);
            String filename = fAction.getFileName(0);
            String fileType = fAction.getFileType(0);
            if (!StringUtils.hasLength(filename)) {
                filename = file.getName();
            }
            // For example 'dir/b.jpg' becomes 'b.jpg'; only forward slashes are stripped.
            if (filename.indexOf("/") >= 0) {
                filename = filename.substring(filename.lastIndexOf("/") + 1);
            }
            // A missing or non-image type is replaced by one looked up from the lower-cased
            // extension.
            if (!StringUtils.hasLength(fileType) || !fileType.startsWith("image")) {
                fileType = MimeTypeUtil.getMimeTypeByExtention(FileUtils.getExtension(filename).toLowerCase());
            }

            logger.debug("Is this file {} matched image supported ?", filename);
            if (ConfigureLoader.INSTANCE.isMatchedImages(filename)) {
                FileUploadDTO fdto = new FileUploadDTO();
                fdto.setFilesize(file.length());
                fdto.setName(filename);
                fdto.setMimetype(fileType);

                // Site and name are set on the request model only; updateImage below receives the
                // uuid and file, not this model.
                model.setSite(fAction.getSiteID());
                model.setName(filename);
                
                logger.debug("File {} content data with type {}", filename, fileType);
                
                if (rsHandler.storageEngine()) {
                    // When updateImage returns null, no uuid is set, so the DTO is returned
                    // without one and nothing is broadcast.
                    ResourceImageModel newModel = resourceBO.updateImage(action.getSiteID(), model.getUuid(), file, System.currentTimeMillis());
                    if (newModel != null) {
                        logger.debug("File {} is saved!", file.getName());                        
                        // Unlike create, the handler path comes from the request model, not from
                        // the model returned by updateImage.
                        fdto.setUuid(rsHandler.execute(action.getServletContext(), "[0]" + newModel.getUuid(), action.getSiteID(), model.getModule(),
                                model.pathBuilder(), "INETCLOUD-REQUESTED"));
                    }
                }
                else {
                    try (InputStream is = new FileInputStream(file)) {
                        // Writes under the request model's module and path.
                        ConfigureLoader.INSTANCE.getFsHandler().writeResource(rsHandler, is, action.getSiteID(), "", model.getModule(), model.pathBuilder());
                    }
                    catch (Throwable e) {
                        // A failed write is logged and reported as an error.
                        logger.warn("File {} deployed fail.", file.getName(), e);
                        // Here a failed write ends the request, whereas the create service only
                        // logs it and continues.
                        throw new WebOSBOException("File deployed fail!");
                    }
                }
                // Only a DTO that received a uuid is announced to the other cluster nodes.
                if (StringUtils.hasLength(fdto.getUuid())) {
                    UUIDMessage up = new UUIDMessage(fdto.getUuid(), action.getSiteID());
                    MessageBroadcaster.INSTANCE.broadcast(new ClusterMessage(ResourceImageBO.class, up));
                }
                return new ObjectWebDataservice(fdto);
            }
        }
        return new ObjectWebDataservice(new IdentityDTO("FAIL"));
    }

    /**
     * Same rule as on create: segments are split on either slash and trimmed, so ' .. ' also
     * counts as a parent segment.
     */
    private static boolean hasParentSegment(String path) {
        for (String segment : path.split("[/\\\\]")) {
            if ("..".equals(segment.trim())) {
                return true;
            }
        }
        return false;
    }

}
