/*
 * Stores uploaded image files for the current site and reports each one saved. The request model
 * gives a module and a folder path. Both get defaults, the path is forced under /images and split
 * into segments, and each uploaded file is then named, typed, checked against the configured image
 * extensions, saved through ResourceImageBO and bound by the site's resource handler. When binding
 * returns text, the save is announced to the cluster. Files that fail the check or whose save
 * throws are left out, so the returned list can be shorter than the upload.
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
import com.inet.xportal.web.interfaces.ListWebDataservice;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.model.ResourceImageModel;
import com.inet.xportal.web.util.MimeTypeUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.shiro.util.CollectionUtils;
import org.apache.shiro.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Named("resimagecreate")
@XPortalDataService(roles = "$firm_admin", description = "Resource Image service")
@XPortalPageRequest(uri = "system/images/create", action = "com.inet.xportal.web.action.FileUploadAction", transaction = true, result = "json-xstream")
public class ResourceImageCreateDataservice extends DataServiceMarker {

    private static final Logger logger = LoggerFactory.getLogger(ResourceImageCreateDataservice.class);

    @Inject
    private ResourceImageBO resourceBO;

    @Override
    protected WebDataService service(AbstractBaseAction action, Map<String, Object> params) throws WebOSBOException {

        ResourceImageModel imagemodel = action.getModel(ResourceImageModel.class);
        // An empty module falls back to _##, the same default the list and folder services use.
        if (!StringUtils.hasLength(imagemodel.getModule())) {
            imagemodel.setModule("_##");
        }
        // Normalises the folder to begin with /images: empty becomes /images, while both /logos
        // and logos become /images/logos.
        if (!StringUtils.hasLength(imagemodel.getPath())) {
            imagemodel.setPath("/images");
        } else {
            if (!imagemodel.getPath().startsWith("/images")) {
                if (imagemodel.getPath().startsWith("/")) {
                    imagemodel.setPath("/images" + imagemodel.getPath());
                } else {
                    imagemodel.setPath("/images/" + imagemodel.getPath());
                }
            }
        }
        // Drops the leading slash and splits, so /images/logos/2020 gives the segments images,
        // logos and 2020 that addImage receives.
        String[] path = null;
        if (imagemodel.getPath().startsWith("/")) {
            path = imagemodel.getPath().substring(1).split("/");
        } else {
            path = imagemodel.getPath().split("/");
        }

        logger.debug("File upload check...");
        if (action instanceof FileUploadAction) {
            FileUploadAction fileupload = (FileUploadAction) action;
            // A missing or empty upload list is rejected with Bad request rather than answered
            // with an empty list.
            if (CollectionUtils.isEmpty(fileupload.getFileUpload())) {
                logger.debug("File is required");
                throw new WebOSBOException("Bad request!");
            } else {
                List<FileUploadDTO> mids = new ArrayList<>();

                for (int i = 0; i < fileupload.getFileUpload().size(); i++) {
                    File file = fileupload.getFileUpload().get(i);

                    String filetype = fileupload.getFileType(i);
                    String filename = fileupload.getFileName(i);
                    // Without a client name the stored file's own name is used; text up to the
                    // last forward slash is cut, so a/b/logo.png becomes logo.png.
                    if (!StringUtils.hasLength(filename)) {
                        filename = file.getName();
                    }
                    if (filename.indexOf("/") >= 0) {
                        filename = filename.substring(filename.lastIndexOf("/") + 1);
                    }

                    // A declared type that does not start with image is replaced by a lookup on
                    // the lower-cased extension, so Logo.PNG is looked up as png; the type only
                    // feeds the log and the response.
                    if (!StringUtils.hasLength(filetype) || !filetype.startsWith("image")) {
                        filetype = MimeTypeUtil.getMimeTypeByExtention(FileUtils.getExtension(filename).toLowerCase());
                    }
                    // One model object is reused for every file, so its site, name and UUID are
                    // overwritten on each pass; of its fields only the module is read afterwards.
                    imagemodel.setSite(fileupload.getSiteID());
                    imagemodel.setName(filename);
                    imagemodel.setUuid(null);

                    /* Verify extensions */
                    logger.debug("Is this file {} matched image supported ?", filename);
                    // Names whose extension is not in the configured image set are skipped without
                    // error and leave no entry in the result.
                    if (ConfigureLoader.INSTANCE.isMatchedImages(filename)) {
                        try {
                            logger.debug("File {} content data with type {}", filename, filetype);
                            ResourceImageModel savedmodel = resourceBO.addImage(action.getSiteID(), imagemodel.getModule(), filename, file, System.currentTimeMillis(), path);
                            if (savedmodel != null) {

                                /*
                                 * Binding resource file
                                 *
                                 */
                                String res = ConfigureLoader.INSTANCE.ini().getSiteHandler().getResourceHandler().execute(action.getServletContext(), "[0]" + savedmodel.getUuid(), action.getSiteID(), imagemodel.getModule(),
                                        savedmodel.pathBuilder(), "INETCLOUD-REQUESTED");

                                FileUploadDTO mid = new FileUploadDTO();
                                mid.setFilesize(file.length());
                                mid.setName(filename);
                                mid.setMimetype(filetype);
                                mid.setUuid(savedmodel.getUuid());

                                logger.debug("File has been saved:" + savedmodel.getUuid());

                                mids.add(mid);

                                // The DTO is already in the list, so a saved file is reported even
                                // when binding returns empty; only a non-empty result broadcasts a
                                // UUIDMessage for it to the cluster.
                                if (StringUtils.hasLength(res)) {
                                    UUIDMessage msg = new UUIDMessage(savedmodel.getUuid(), action.getSiteID());
                                    MessageBroadcaster.INSTANCE.broadcast(new ClusterMessage("ResourceImageBO", ResourceImageBO.class, msg));
                                }
                            }
                        } catch (Exception ex) {
                            // A failure on one file is logged at debug level and the loop goes on,
                            // so one bad file does not abort the others.
                            logger.debug(ex.getMessage());
                        }
                    }
                }

                return new ListWebDataservice(mids);
            }
        }

        return new ObjectWebDataservice(new IdentityDTO("FAIL"));
    }
}
