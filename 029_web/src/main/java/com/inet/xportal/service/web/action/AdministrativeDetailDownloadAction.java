/*
 * Serves a stored form file for download. It fetches the latest content for the requested uuid
 * into memory and sets the content type, disposition and caching headers from the stored file
 * record. The bytes are then exposed through the inherited input stream. All work happens in
 * execute, so makeupContent is left empty.
 */
package com.inet.xportal.service.web.action;

import com.inet.xportal.nosql.web.bo.FileBO;
import com.inet.xportal.utils.web.model.FormDocStreamModel;
import com.inet.xportal.web.action.AbstractStreamAction;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.model.BaseStreamModel;
import com.inet.xportal.nosql.web.data.FileDTO;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.inject.Inject;

import org.apache.shiro.util.StringUtils;

/**
 * This class will be provide the support for download file <br>
 * 
 */
@XPortalPageRequest(model = "com.inet.xportal.utils.web.model.FormDocStreamModel", dispatch = true, uri = "administrative/form/download")
public class AdministrativeDetailDownloadAction extends AbstractStreamAction {
    private static final long serialVersionUID = -6643495062341946367L;

    @Inject
    private FileBO fileBO;

    /**
     * {@inheritDoc}
     */
    @Override
    public String execute() throws Exception {
        FormDocStreamModel model = (FormDocStreamModel) getModel();
        ByteArrayOutputStream content = new ByteArrayOutputStream();
        // getLast writes the file bytes into content and returns the file's metadata; a null
        // result means there is no file, and the action returns null instead of a view.
        FileDTO fdto = fileBO.getLast(model.getUuid(), content);
        if (fdto == null) {
            return null;
        }
        logger.debug("ContentType : " + fdto.getMimetype());
        setContentType(fdto.getMimetype());
        String filename = fdto.getFile();
        logger.debug("File name : " + filename);
        // An attachment disposition is sent only when the record has a non-empty name; otherwise
        // the response carries just the content type.
        if (StringUtils.hasLength(filename)) {
            setContentDispostion(String.format("attachment; filename=\"%s\"", fdto.getFile()));
        }
        setAllowCaching("false");
        inputStream = new ByteArrayInputStream(content.toByteArray());
        return SUCCESS;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void makeupContent(BaseStreamModel model) throws IOException {
    }

}
