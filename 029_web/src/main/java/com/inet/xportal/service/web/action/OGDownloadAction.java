/*
 * Proxies a OneGate file download from a remote firm. execute completes the file name or extension
 * on the model, resolves the firm id to its remote URI and stores that URI back in the model's
 * firm field. The inherited download flow then calls httpDownload, which runs an OGateDownloadTask
 * that writes the remote file for the uuid straight to the servlet response.
 */
package com.inet.xportal.service.web.action;

import com.inet.base.util.FileUtils;
import com.inet.base.util.StringUtils;
import com.inet.xportal.service.web.bo.AdministrativeFirmBO;
import com.inet.xportal.service.web.model.AdministrativeFirmModel;
import com.inet.xportal.service.web.model.HttpResponseModel;
import com.inet.xportal.service.web.task.OGateDownloadTask;
import com.inet.xportal.web.action.AbstractHttpDownloadAction;
import com.inet.xportal.web.annotation.XPortalPageRequest;

import javax.inject.Inject;
import javax.servlet.http.HttpServletResponse;

/**
 * This class will be provide the support for download file <br>
 * 
 */
@XPortalPageRequest(model = "com.inet.xportal.service.web.model.HttpResponseModel", dispatch = true, uri = "onegate/download")
public class OGDownloadAction extends AbstractHttpDownloadAction {
    private static final long serialVersionUID = 4389719653021698182L;

    @Inject
    private AdministrativeFirmBO firmBO;

    /**
     * 
     * {@inheritDoc}
     */
    @Override
    public String execute() throws Exception {
        HttpResponseModel model = (HttpResponseModel) getModel();
        // With no file name, one is built from the uuid and extension; for example, uuid a1 and
        // extension pdf give a1.pdf. With a name but no extension, the extension is taken from the
        // name.
        if (!StringUtils.hasLength(model.getFileName())) {
            model.setFileName(model.getUuid() + "." + model.getExtension());
        } else {
            if (!StringUtils.hasLength(model.getExtension())) {
                model.setExtension(FileUtils.getExtension(model.getFileName()));
            }
        }

        // A missing firm, or a firm without a remote URI, ends the request with null and no
        // download.
        if (!StringUtils.hasLength(model.getFirm())) {
            return null;
        }
        AdministrativeFirmModel firm = firmBO.load(model.getFirm());
        if (firm == null || !StringUtils.hasLength(firm.getRemoteURI())) {
            return null;
        }
        // The firm id is replaced by the remote URI here because httpDownload reads the address
        // from the same field.
        model.setFirm(firm.getRemoteURI());
        return super.execute();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void httpDownload(HttpServletResponse response) throws Exception {
        HttpResponseModel model = (HttpResponseModel) getModel();
        OGateDownloadTask task = new OGateDownloadTask(model.getFirm(), model.getUuid(), response);
        task.call();
    }

}
