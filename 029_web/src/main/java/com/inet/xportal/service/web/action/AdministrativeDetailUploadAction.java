/*
 * Attaches an uploaded file to an administrative form; the request is marked with the admin secure
 * flag. execute loads the form by the request id and stores the first uploaded file through
 * FileBO. It then records the new file uuid and name in the form's attachment map, saves the form,
 * and pushes the file uuid onto the value stack as the response.
 */
package com.inet.xportal.service.web.action;

import com.inet.xportal.nosql.web.bo.FileBO;
import com.inet.xportal.service.web.bo.AdministrativeFormBO;
import com.inet.xportal.service.web.model.AdministrativeFormModel;
import com.inet.xportal.web.action.FileUploadAction;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.data.IdentityDTO;
import com.inet.xportal.web.model.UUIDModel;

import java.io.File;
import java.io.FileInputStream;

import javax.inject.Inject;

import org.apache.commons.io.IOUtils;
import org.apache.shiro.util.CollectionUtils;
import org.apache.shiro.util.StringUtils;

/**
 * This class will be provide the support for upload file <br>
 * 
 */
@XPortalPageRequest(model = "com.inet.xportal.web.model.UUIDModel", dispatch = true, uri = "administrative/form/upload", secure = "admin")
public class AdministrativeDetailUploadAction extends FileUploadAction {
    private static final long serialVersionUID = 1615290346816678380L;

    @Inject
    private AdministrativeFormBO formBO;

    @Inject
    private FileBO fileBO;

    /**
     * {@inheritDoc}
     */
    @Override
    public String execute() throws Exception {
        UUIDModel model = (UUIDModel) getModel();
        AdministrativeFormModel form = formBO.load(model.getId());
        if (form == null) {
            return ERROR;
        }

        logger.debug("File upload check..." + model.getId());
        // A request without files still succeeds and leaves the form unchanged.
        if (CollectionUtils.isEmpty(getFileUpload())) {
            return SUCCESS;
        }

        logger.debug("Action have file upload ");
        // Only the first upload is used, and its type and name are read at the same index 0.
        File file = getFileUpload().get(0);
        String mimetype = this.getFileType(0);
        String outFilename = getFileName(0);
        logger.debug("Filename :" + outFilename);
        // Falls back to the server-side name of the uploaded file when the client sent no name.
        if (!StringUtils.hasLength(outFilename)) {
            outFilename = file.getName();
        }
        byte[] content;
        try (FileInputStream input = new FileInputStream(file)) {
            content = IOUtils.toByteArray(input);
        }
        // An empty file yields ERROR, and nothing is stored.
        if (content != null && content.length > 0) {
            try {
                String uuid = this.fileBO.add(form.getUuid(), outFilename, mimetype, content);
                logger.debug("File has been saved:" + model.getId());
                form.getAttachments().put(uuid, outFilename);
                formBO.update(form.getUuid(), form);
                getValueStack().push(new IdentityDTO(uuid));
                logger.debug("Document has been update:" + model.getId());
            } catch (Exception e) {
                getValueStack().push(new IdentityDTO("ERROR:" + e.getMessage()));
            }
            return SUCCESS;
        }

        return ERROR;
    }

}
