/*
 * Streams one stored image back as inline content. The picture parameter names the resource.
 * ResourceImageBO.loadResByID writes its bytes into an in-memory buffer and returns its file info,
 * whose mime type becomes the content type set on the PictureStreamAction.
 */
package com.inet.xportal.nosql.web.dataservice;

import com.inet.xportal.nosql.web.bo.ResourceImageBO;
import com.inet.xportal.nosql.web.model.FileInfoModel;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.action.PictureStreamAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.data.IdentityDTO;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.XParamUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.shiro.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Named("resimageview")
@XPortalDataService(roles = "$firm_admin", description = "Resource Image service")
@XPortalPageRequest(uri = "system/image/view", action = "com.inet.xportal.web.action.PictureStreamAction", result = "stream")
public class ResourceImageViewDataservice extends DataServiceMarker {

    private static final Logger logger = LoggerFactory.getLogger(ResourceImageViewDataservice.class);

    @Inject
    private ResourceImageBO resourceBO;

    @Override
    protected WebDataService service(AbstractBaseAction action, Map<String, Object> params) throws WebOSBOException {

        String pictureid = XParamUtils.getString("picture", params);
        // An empty picture ID is rejected before any load.
        if (!StringUtils.hasLength(pictureid)) {
            logger.debug("The picture ID is required.");
            throw new WebOSBOException("Bad request!");
        }
        // With any other action type nothing is loaded and the SUCCESS identity is still returned.
        if (action instanceof PictureStreamAction) {

            ByteArrayOutputStream outstr = new ByteArrayOutputStream();
            try {
                FileInfoModel minfo = resourceBO.loadResByID(pictureid, outstr);
                // A missing info record and an empty buffer both count as not found and give the
                // same Bad request error as a missing ID.
                if (minfo == null || outstr == null || outstr.size() <= 0) {

                    logger.debug("The picture ID {} is not found.", pictureid);
                    throw new WebOSBOException("Bad request!");
                }
                PictureStreamAction psa = (PictureStreamAction) action;

                logger.debug("The picture with mimetype {}", minfo.getMimetype());
                psa.setContentType(minfo.getMimetype());
                // The whole image is held in memory, and toByteArray copies the buffer into the
                // array handed to the action.
                psa.setContent(outstr.toByteArray());
                // Inline disposition lets a browser show the picture instead of downloading it.
                psa.setContentDispostion("inline");
            } finally {
                // The buffer is closed in finally whether or not the load succeeded; an
                // IOException from close is ignored.
                if (outstr != null) {
                    try {
                        outstr.close();
                    } catch (IOException ex) {
                    }
                }
            }
        }

        return new ObjectWebDataservice(new IdentityDTO("SUCCESS"));
    }
}
