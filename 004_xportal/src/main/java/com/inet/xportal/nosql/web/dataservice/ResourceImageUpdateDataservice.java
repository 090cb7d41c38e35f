/*
 * Replaces the file behind one existing image, named by the UUID in the request model, with the
 * first uploaded file. Name and type are worked out as in the create service, and the file must
 * pass the configured image check. After updateImage succeeds, the resource handler rebinds the
 * image, and a non-empty binding result is announced to the cluster. Unlike create, only one file
 * is handled, and errors are thrown rather than skipped.
 */
package com.inet.xportal.nosql.web.dataservice;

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
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.model.ResourceImageModel;
import com.inet.xportal.web.model.UUIDModel;
import com.inet.xportal.web.util.MimeTypeUtil;

import java.io.File;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.shiro.util.CollectionUtils;
import org.apache.shiro.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Named("resimageupdate")
@XPortalDataService(roles = "$firm_admin", description = "Resource Image service")
@XPortalPageRequest(uri = "system/images/update", action = "com.inet.xportal.web.action.FileUploadAction", transaction = true, result = "json-xstream")
public class ResourceImageUpdateDataservice extends DataServiceMarker {

    private static final Logger logger = LoggerFactory.getLogger(ResourceImageUpdateDataservice.class);

    @Inject
    private ResourceImageBO resourceBO;

    @Override
    protected WebDataService service(AbstractBaseAction action, Map<String, Object> params) throws WebOSBOException {

        UUIDModel uuidmodel = action.getModel(UUIDModel.class);
        // The UUID is checked before the upload, so a request without it fails even when a file is
        // attached.
        if (!StringUtils.hasLength(uuidmodel.getId())) {
            logger.error("The resource UUID is required");
            throw new WebOSBOException("Bad request!");
        }

        logger.debug("File upload check...");
        if (action instanceof FileUploadAction) {
            FileUploadAction fileupload = (FileUploadAction) action;
            if (CollectionUtils.isEmpty(fileupload.getFileUpload())) {
                logger.error("File is required");
                throw new WebOSBOException("Bad request!");
            } else {
                // Only index 0 is used; any further uploaded files are ignored.
                File file = fileupload.getFileUpload().get(0);

                String filename = fileupload.getFileName(0);
                String filetype = fileupload.getFileType(0);
                // A missing client name falls back to the stored file's name, and text up to the
                // last forward slash is cut, so x/photo.jpg becomes photo.jpg.
                if (!StringUtils.hasLength(filename)) {
                    filename = file.getName();
                }
                if (filename.indexOf("/") >= 0) {
                    filename = filename.substring(filename.lastIndexOf("/") + 1);
                }

                // A declared type that does not start with image is replaced by a lookup on the
                // lower-cased extension; the type feeds only the log and the response DTO.
                if (!StringUtils.hasLength(filetype) || !filetype.startsWith("image")) {
                    filetype = MimeTypeUtil.getMimeTypeByExtention(FileUtils.getExtension(filename).toLowerCase());
                }

                /* Verify extensions */
                logger.debug("Is this file {} matched image supported ?", filename);
                if (ConfigureLoader.INSTANCE.isMatchedImages(filename)) {
                    try {
                        logger.debug("File {} content data with type {}", filename, filetype);
                        // updateImage gets the site, the UUID, the new file and the current time
                        // in milliseconds. The module and path used for binding, and the name in
                        // the DTO, are read from the returned model, not from the upload.
                        ResourceImageModel imagemodel = resourceBO.updateImage(action.getSiteID(), uuidmodel.getId(), file, System.currentTimeMillis());
                        if (imagemodel != null) {

                            /*
                             * Binding resource file
                             *
                             */
                            String res = ConfigureLoader.INSTANCE.ini().getSiteHandler().getResourceHandler().execute(action.getServletContext(), "[0]" + imagemodel.getUuid(), action.getSiteID(), imagemodel.getModule(),
                                    imagemodel.pathBuilder(), "INETCLOUD-REQUESTED");

                            // Size and mime type describe the new upload, while the name is the
                            // one stored on the model.
                            FileUploadDTO mid = new FileUploadDTO();
                            mid.setFilesize(file.length());
                            mid.setName(imagemodel.getName());
                            mid.setMimetype(filetype);
                            mid.setUuid(imagemodel.getUuid());

                            logger.debug("File has been saved:" + imagemodel.getUuid());

                            // Only a non-empty binding result broadcasts the UUID to the cluster;
                            // the DTO is returned either way.
                            if (StringUtils.hasLength(res)) {
                                UUIDMessage msg = new UUIDMessage(imagemodel.getUuid(), action.getSiteID());
                                MessageBroadcaster.INSTANCE.broadcast(new ClusterMessage("ResourceImageBO", ResourceImageBO.class, msg));
                            }
                            return new ObjectWebDataservice(mid);
                        }
                    } catch (Exception ex) {
                        // Any exception from update, binding or broadcast is logged here and
                        // thrown again, so the request fails and its transaction is not kept.
                        logger.error(ex.getMessage());
                        throw new WebOSBOException(ex.getMessage());
                    }
                }
            }
        }

        // Reached when the action is not a FileUploadAction, the name fails the image check,
        // or updateImage returns null.
        return new ObjectWebDataservice(new IdentityDTO("FAIL"));
    }
}
