/*
 * Handles a signature image upload for the logged-in user inside a transaction, with the request
 * handled by FileUploadAction. It first checks through the configured user profile handler that
 * the account exists, failing with "Bad request!" if not. It then loads the stored profile through
 * userProfileBO. It reads the first uploaded file completely and saves its bytes as the profile's
 * signature. The profile, updated or not, is returned as the response object.
 */
package com.inet.xportal.nosql.web.cmmservice;

import com.inet.xportal.nosql.web.bo.UserProfileBO;
import com.inet.xportal.nosql.web.model.UserProfileModel;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.action.FileUploadAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.deployer.ConfigureLoader;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.SecurityUtil;

import java.io.File;
import java.io.FileInputStream;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.commons.io.IOUtils;
import org.apache.shiro.util.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Store the uploaded file as the current user's signature image in the existing user profile.
 * 
 *
 */
@Named("userprofilesignimgupdate")
@XPortalDataService(roles = "$community", description = "Account Firm service")
@XPortalPageRequest(uri = "system/userprofile/signimgupdate", transaction = true, inherit = true,
        action = "com.inet.xportal.web.action.FileUploadAction", result = "json-xstream")
public class UserProfileSignImgUpdateDataservice extends DataServiceMarker {

    /** logger of this class **/
    private static final Logger logger = LoggerFactory.getLogger(UserProfileSignImgUpdateDataservice.class);

    /**
     * Set by the injection container; used to load the profile by user code and to save it by
     * uuid.
     */
    @Inject
    private UserProfileBO userProfileBO;

    /**
     * @see com.inet.xportal.web.interfaces.DataServiceMarker#service(AbstractBaseAction, Map)
     */
    @Override
    protected WebDataService service(final AbstractBaseAction action, final Map<String, Object> model)
            throws WebOSBOException {
        String usercode = SecurityUtil.getPrincipal();
        // Two stores are consulted: a missing account fails here, while a missing profile later
        // yields a blank model and stores nothing.
        if (ConfigureLoader.INSTANCE.ini().getHdlUserProfile().findByName(usercode) == null) {
            logger.error("The account {} is not existed from database.", usercode);
            throw new WebOSBOException("Bad request!");
        }
        UserProfileModel profile = userProfileBO.loadByUsercode(usercode);
        if (profile != null) {
            // The cast relies on the annotation's action setting. Only the first uploaded file is
            // used and any others are ignored.
            if (!CollectionUtils.isEmpty(((FileUploadAction)action).getFileUpload())) {
                File file = ((FileUploadAction)action).getFileUpload().get(0);
                if (file != null) {
                    FileInputStream fis = null;
                    try {
                        fis = new FileInputStream(file);
                        byte[] content = IOUtils.toByteArray(fis);
                        // An empty file leaves the profile unchanged, but the profile is still
                        // returned.
                        if (content != null && content.length > 0) {
                            profile.setSignature(content);
                            // The update is keyed by the profile's uuid, and the returned object
                            // already holds the new signature bytes.
                            userProfileBO.update(profile.getUuid(), profile);
                        }
                    } catch (Throwable e) {
                        // Any failure while reading or saving is logged with the cause and
                        // surfaces to the client only as "Can not update signature image!".
                        logger.error("Can not update signature image for account {}.", usercode, e);
                        throw new WebOSBOException("Can not update signature image!");
                    } finally {
                        // closeQuietly runs on both paths and accepts null, which covers the case
                        // where the stream constructor itself failed.
                        IOUtils.closeQuietly(fis);
                    }
                }
            }
        } else {
            // A blank model is returned so the response always carries an object.
            profile = new UserProfileModel();
        }
        return new ObjectWebDataservice(profile);
    }
}
