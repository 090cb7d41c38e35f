/*
 * Streams one image belonging to the application summary resolved by the base loader, chosen by
 * the "image" request parameter holding a GridFS uuid. The id is matched against the summary's
 * image list. The matching entry's code then loads the stored binary, which is sent through the
 * FileDownloadAction named as this request's action. If no binary record exists for that code, a
 * default app image is served from the file server or the local static path; failing both, an
 * empty stream signal is returned.
 */
package com.inet.xportal.cms.web.marketplace.dataservice;

import com.inet.xportal.cms.web.model.ApplicationSummary;
import com.inet.xportal.cms.web.model.CMSBinaryModel;
import com.inet.xportal.sphere.model.CMSFirm;
import com.inet.xportal.util.FileUtil;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.action.FileDownloadAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.data.FileServerSignal;
import com.inet.xportal.web.data.FileStreamSignal;
import com.inet.xportal.web.data.OrganizationDTO;
import com.inet.xportal.web.data.ViolationDTO;
import com.inet.xportal.web.deployer.ConfigureLoader;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.XParamUtils;

import java.util.Map;

import javax.inject.Named;

import org.apache.shiro.util.CollectionUtils;
import org.apache.shiro.util.StringUtils;

@Named("applicationsummaryimage")
@XPortalPageRequest(uri = "application/summary/image", inherit = true, result = "stream", action = "com.inet.xportal.web.action.FileDownloadAction")
@XPortalDataService(description = "Application service")
public class ApplicationSummaryImageDataservice extends ApplicationSummaryBase {

    @Override
    protected final WebDataService service(CMSFirm cmsFirm, OrganizationDTO organizationDTO, ApplicationSummary applicationSummary, AbstractBaseAction abstractBaseAction, Map<String, Object> prop) throws WebOSBOException {
        String id = XParamUtils.getString("image", prop);
        if (!StringUtils.hasLength(id)) {
            logger.error("Application image ID is required.");
            abstractBaseAction.getViolation().add(new ViolationDTO("IMAGE_ID", "IMAGE_ID", 1, "IMAGE_ID_MISSED"));
            throw new WebOSBOException("Bad request!");
        }
        int pos = -1;
        // A probe model carrying only the GridFS uuid is passed to indexOf, so finding the entry
        // depends on how CMSBinaryModel defines equality.
        CMSBinaryModel temp = new CMSBinaryModel();
        temp.setGridfsUUID(id);
        // With no images at all, pos stays at -1 and the request fails with IMAGE_NOT_FOUND.
        if (!CollectionUtils.isEmpty(applicationSummary.getImages())) {
            pos = applicationSummary.getImages().indexOf(temp);
        }
        if (pos < 0) {
            logger.error("Application image ID is not found.");
            abstractBaseAction.getViolation().add(new ViolationDTO("IMAGE_ID", "IMAGE_ID", 1, "IMAGE_NOT_FOUND"));
            throw new WebOSBOException("Bad request!");
        }
        CMSBinaryModel cmsBinaryModel = applicationSummary.getImages().get(pos);
        // The binary is loaded by the list entry's code, not by the uuid taken from the request.
        CMSBinaryModel binary = appBO.getBinaryBO().loadByCode(cmsBinaryModel.getCode());
        if (binary != null) {
            // The cast holds because the page request annotation names FileDownloadAction as this
            // service's action.
            return new ObjectWebDataservice(appBO.getBinaryBO().viewImage(binary, (FileDownloadAction) abstractBaseAction));
        } else {
            // The fallback order is the file server path first, then the local static path, then
            // an empty FileStreamSignal when neither is configured.
            if (ConfigureLoader.INSTANCE.fileserver()) {
                return new ObjectWebDataservice(new FileServerSignal(FileUtil.pathBuilder(ConfigureLoader.INSTANCE.fileserverPath(), "images/app.png")));
            } else if (ConfigureLoader.INSTANCE.localStatic()) {
                return new ObjectWebDataservice(new FileServerSignal("/images/app.png"));
            }
            return new ObjectWebDataservice(new FileStreamSignal());
        }
    }
}
