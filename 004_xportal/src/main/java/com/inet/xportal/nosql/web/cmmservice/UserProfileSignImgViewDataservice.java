/*
 * Streams a signature image through PictureStreamAction. The user is named by the "usercode"
 * parameter, or is the logged-in principal when that parameter is empty. The bytes come from the
 * configured user profile handler's loadSignature. When none are stored, the configured "photo not
 * available" resource is read instead. The bytes are set as the action's content, and the response
 * object only names the principal that was looked up.
 */
package com.inet.xportal.nosql.web.cmmservice;

import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.action.PictureStreamAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.data.IdentityDTO;
import com.inet.xportal.web.deployer.ConfigureLoader;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.ResourceUtil;
import com.inet.xportal.web.util.SecurityUtil;
import com.inet.xportal.web.util.XParamUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import javax.inject.Named;

import org.apache.commons.io.IOUtils;
import org.apache.shiro.util.StringUtils;

/**
 * Show the signature image
 * 
 *
 */
@Named("userprofilesignimgview")
@XPortalDataService(description = "Account Firm service")
@XPortalPageRequest(uri = "system/userprofile/signimgview", inherit = true,
        action = "com.inet.xportal.web.action.PictureStreamAction", result = "stream")
public class UserProfileSignImgViewDataservice extends DataServiceMarker {

    /**
     * @see com.inet.xportal.web.interfaces.DataServiceMarker#service(AbstractBaseAction, Map)
     */
    @Override
    protected WebDataService service(final AbstractBaseAction action, final Map<String, Object> model)
        throws WebOSBOException {
        String principle = XParamUtils.getString("usercode", model);
        // A missing or empty "usercode" falls back to the current principal.
        if (!StringUtils.hasLength(principle)) {
            principle = SecurityUtil.getPrincipal();
        }
        byte[] data = ConfigureLoader.INSTANCE.ini().getHdlUserProfile().loadSignature(principle);
        // A null or zero-length signature switches to the placeholder image.
        if (data == null || data.length <= 0) {
            // Starting from an empty array means an empty stream is sent, not null, when the
            // resource is missing or cannot be read.
            data = new byte[0];
            InputStream is = ResourceUtil.getResourceAsInputStream(ConfigureLoader.INSTANCE.photoNotAvailable());
            if (is != null) {
                try {
                    // An IOException here is ignored and leaves data as the empty array.
                    data = IOUtils.toByteArray(is);
                } catch (IOException e1) {
                } finally {
                    // Errors while closing the stream are ignored, since the bytes were already
                    // read or the read already failed.
                    if (is != null) {
                        try {
                            is.close();
                        } catch (IOException e) {
                        }
                    }
                }
            }
        }
        ((PictureStreamAction)action).setContent(data);
        // The image goes out through the action's content, and this DTO carries only the principal
        // name.
        return new ObjectWebDataservice(new IdentityDTO(principle));
    }
}
