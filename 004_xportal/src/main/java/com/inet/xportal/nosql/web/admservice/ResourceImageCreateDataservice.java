/*
 * Accepts one or more uploaded image files for the caller's site and stores each of them. A file
 * goes either through the resource business object plus the site's resource handler, or straight
 * into the file system handler, depending on whether the handler reports a storage engine. The
 * request model is normalised first: a missing module gets a fixed default, the path is forced
 * under /images and split into segments, and a path with a '..' segment is refused. Each matched
 * image yields an upload DTO, and each DTO that got a uuid is broadcast to the cluster.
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
import com.inet.xportal.web.interfaces.ListWebDataservice;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.model.ResourceImageModel;
import com.inet.xportal.web.util.MimeTypeUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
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
@Named(value = "resimagecreate")
@XPortalDataService(roles = "$firm_admin", description = "Resource Image service")
@XPortalPageRequest(uri = "system/images/create", action = "com.inet.xportal.web.action.FileUploadAction", transaction = true, result = "json-xstream")
public class ResourceImageCreateDataservice extends DataServiceMarker {

    /**
     * Logger
     */
    private static final Logger logger = LoggerFactory.getLogger(ResourceImageCreateDataservice.class);

    @Inject
    private ResourceImageBO resourceBO;

    /**
     * {@inheritDoc}
     */
    @Override
    protected WebDataService service(AbstractBaseAction action, Map<String, Object> params) throws WebOSBOException {
        // The same model instance is reused for every uploaded file below, so fields set inside
        // the loop carry over from one file to the next.
        ResourceImageModel model = action.getModel(ResourceImageModel.class);
        if (!StringUtils.hasLength(model.getModule())) {
            model.setModule("_##");
        }
        if (!StringUtils.hasLength(model.getPath())) {
            model.setPath("/images");
        }
        else {
            // Examples: 'logos' becomes '/images/logos', '/logos' becomes '/images/logos', and
            // '/images/logos' is kept as it is.
            if (!model.getPath().startsWith("/images")) {
                if (model.getPath().startsWith("/")) {
                    model.setPath("/images" + model.getPath());
                }
                else {
                    model.setPath("/images/" + model.getPath());
                }
            }
        }
        // One leading slash is dropped before splitting, so '/images/logos/2020' gives the
        // segments images, logos and 2020, which are passed to addImage.
        String[] paths = null;
        if (model.getPath().startsWith("/")) {
            paths = model.getPath().substring(1).split("/");
        }
        else {
            paths = model.getPath().split("/");
        }
        // Runs after normalisation, so a '..' anywhere, for example '/images/../x', rejects the
        // whole request before any file is read.
        if (hasParentSegment(model.getPath())) {
            logger.debug("Path {} is not accepted", model.getPath());
            throw new WebOSBOException("Bad request!");
        }
        logger.debug("File upload check...");
        if (action instanceof FileUploadAction) {
            FileUploadAction fAction = (FileUploadAction) action;
            // A file upload action with no files is a bad request; any other action type falls
            // through to the FAIL result.
            if (CollectionUtils.isEmpty(fAction.getFileUpload())) {
                logger.debug("File is required");
                throw new WebOSBOException("Bad request!");
            }

            // The configured resource handler must be a FileDeployAbstraction, or this cast throws
            // ClassCastException.
            FileDeployAbstraction rsHandler = (FileDeployAbstraction) ConfigureLoader.INSTANCE.ini().getSiteHandler().getResourceHandler();
            List<FileUploadDTO> dtos = new ArrayList<>();
            // File, type and name are read by the same index, so the action's name and type lists
            // must line up with its file list.
            for (int i = 0; i < fAction.getFileUpload().size(); i++) {
                File file = fAction.getFileUpload().get(i);
                String fileType = fAction.getFileType(i);
                String filename = fAction.getFileName(i);
                if (!StringUtils.hasLength(filename)) {
                    filename = file.getName();
                }
                // Only the part after the last forward slash is kept, for example 'shots/a.png'
                // becomes 'a.png'.
                if (filename.indexOf("/") >= 0) {
                    filename = filename.substring(filename.lastIndexOf("/") + 1);
                }
                // A missing or non-image content type is replaced by one looked up from the
                // lower-cased extension of the cleaned name.
                if (!StringUtils.hasLength(fileType) || !fileType.startsWith("image")) {
                    fileType = MimeTypeUtil.getMimeTypeByExtention(FileUtils.getExtension(filename).toLowerCase());
                }

                model.setSite(fAction.getSiteID());
                model.setName(filename);
                // Cleared for every file so no uuid from the request stays on the shared model.
                model.setUuid(null);

                logger.debug("Is this file {} matched image supported ?", filename);
                // Names that are not supported images are skipped without a DTO or an error.
                if (ConfigureLoader.INSTANCE.isMatchedImages(filename)) {
                    FileUploadDTO fdto = new FileUploadDTO();
                    fdto.setFilesize(file.length());
                    fdto.setName(filename);
                    fdto.setMimetype(fileType);
                    logger.debug("File {} content data with type {}", filename, fileType);
                    if (rsHandler.storageEngine()) {
                        // When addImage returns null, the DTO keeps no uuid and is not broadcast.
                        ResourceImageModel newModel = resourceBO.addImage(action.getSiteID(), model.getModule(), filename, file, System.currentTimeMillis(), paths);
                        if (newModel != null) {
                            logger.debug("File {} is saved!", file.getName());
                            // The handler's return value becomes the DTO uuid; it receives the new
                            // id with a '[0]' prefix and the path of the newly added model.
                            fdto.setUuid(rsHandler.execute(action.getServletContext(), "[0]" + newModel.getUuid(), action.getSiteID(), model.getModule(),
                                    newModel.pathBuilder(), "INETCLOUD-REQUESTED"));
                        }
                    }
                    else {
                        // Without a storage engine the bytes go to the file system handler under
                        // the request model's path; a failed write is only logged and the loop
                        // goes on.
                        try (InputStream is = new FileInputStream(file)) {
                            ConfigureLoader.INSTANCE.getFsHandler().writeResource(rsHandler, is, action.getSiteID(), "", model.getModule(), model.pathBuilder());

                        }
                        catch (Throwable e) {
                            logger.warn("File {} deployed fail.", file.getName(), e);
                        }
                    }
                    // The DTO is listed even without a uuid, so the caller still gets name, size
                    // and type for every matched file.
                    dtos.add(fdto);
                    if (StringUtils.hasLength(fdto.getUuid())) {
                        UUIDMessage up = new UUIDMessage(fdto.getUuid(), action.getSiteID());
                        MessageBroadcaster.INSTANCE.broadcast(new ClusterMessage(ResourceImageBO.class, up));
                    }
                }
            }
            return new ListWebDataservice(dtos);
        }
        return new ObjectWebDataservice(new IdentityDTO("FAIL"));
    }

    /**
     * Splits on both '/' and '\' and trims each segment, so 'a/ .. /b' and 'a\..\b' are rejected
     * while 'a..b' is not.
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
