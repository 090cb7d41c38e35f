/*
 * Fetches a procedure attachment from a remote OneGate firm and returns it as a stream. execute
 * fills in the file name or extension, looks up the firm's remote URI and runs an
 * OGateProcDownloadTask that copies the remote content into an in-memory buffer. It then sets the
 * disposition and caching headers and exposes the buffered bytes through the inherited input
 * stream. makeupContent stays empty because execute prepares everything.
 */
package com.inet.xportal.service.web.action;

import com.inet.base.util.FileUtils;
import com.inet.xportal.service.web.bo.AdministrativeFirmBO;
import com.inet.xportal.service.web.model.AdministrativeFirmModel;
import com.inet.xportal.service.web.model.HttpStreamModel;
import com.inet.xportal.service.web.task.OGateProcDownloadTask;
import com.inet.xportal.web.action.AbstractStreamAction;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.model.BaseStreamModel;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.inject.Inject;

import org.apache.commons.io.output.ByteArrayOutputStream;
import org.apache.shiro.util.StringUtils;

/**
 * This class will be provide the support for download file <br>
 * 
 */
@XPortalPageRequest(model = "com.inet.xportal.service.web.model.HttpStreamModel", dispatch = true, uri = "onegate/proc/download")
public class OGProcDownloadAction extends AbstractStreamAction {
    private static final long serialVersionUID = -6643495062341946367L;

    @Inject
    private AdministrativeFirmBO firmBO;

    /**
     * {@inheritDoc}
     */
    @Override
    public String execute() throws Exception {
        HttpStreamModel model = (HttpStreamModel) getModel();
        logger.debug("Start download procedure attachment : " + model.getFileName());
        if (!StringUtils.hasLength(model.getFileName())) {
            // Same naming rule as the OneGate download: uuid a1 with extension pdf gives a1.pdf,
            // and a given name supplies a missing extension.
            model.setFileName(model.getUuid() + "." + model.getExtension());
        } else {
            if (!StringUtils.hasLength(model.getExtension())) {
                model.setExtension(FileUtils.getExtension(model.getFileName()));
            }
        }

        // Unlike the plain OneGate download, a missing firm or remote URI returns ERROR. The model
        // keeps the firm id, and the URI is passed to the task directly.
        if (!StringUtils.hasLength(model.getFirm())) {
            return ERROR;
        }
        AdministrativeFirmModel firm = firmBO.load(model.getFirm());
        if (firm == null || !StringUtils.hasLength(firm.getRemoteURI())) {
            return ERROR;
        }
        logger.debug("Start Download attach");
        // fetch attachment from the remote firm
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        OGateProcDownloadTask task = new OGateProcDownloadTask(firm.getRemoteURI(), model.getUuid(), output);
        // The task's result is cast back to the Commons IO buffer type it was given, so call has
        // to return that kind of ByteArrayOutputStream.
        output = (ByteArrayOutputStream) task.call();
        logger.debug("End Download attach");

        if (StringUtils.hasLength(model.getFileName())) {
            setContentDispostion(String.format("attachment; filename=\"%s\"", model.getFileName()));
        }
        setAllowCaching("false");
        inputStream = new ByteArrayInputStream(output.toByteArray());
        return SUCCESS;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void makeupContent(BaseStreamModel model) throws IOException {
    }

}
