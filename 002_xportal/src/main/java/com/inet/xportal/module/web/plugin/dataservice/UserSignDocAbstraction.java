/*
 * Supplies the current user's signing material to the signing flow of SignDocAbstraction. It loads
 * the user's profile and requires both its issued value and its verify value. It then copies the
 * stored signature bytes into the given output stream and returns the two values together.
 */
package com.inet.xportal.module.web.plugin.dataservice;

import com.inet.xportal.nosql.web.bo.UserProfileBO;
import com.inet.xportal.nosql.web.model.SiteDataModel;
import com.inet.xportal.nosql.web.model.SubFirmProfile;
import com.inet.xportal.nosql.web.model.UserProfileModel;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.data.ViolationDTO;
import com.inet.xportal.web.deployer.ConfigureLoader;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.util.SecurityUtil;

import java.io.OutputStream;
import java.util.Map;

import javax.inject.Inject;

import org.apache.shiro.util.StringUtils;

public abstract class UserSignDocAbstraction<T>
        extends SignDocAbstraction<T> {
    @Inject
    protected UserProfileBO profileBO;

    @Override
    protected final String[] signCode(SiteDataModel sitemodel, SubFirmProfile subfirm, OutputStream content, AbstractBaseAction action, Map<String, Object> args) throws WebOSBOException {
        UserProfileModel userProfileModel = this.profileBO.loadSignPicture(SecurityUtil.getPrincipal(), (java.io.File) null);
        // A missing profile, or an empty issued or verify value, records a
        // USER_SIGNATURE_NOT_FOUND violation on the action before throwing, so the response can
        // say why the request failed.
        if (userProfileModel == null || !StringUtils.hasLength(userProfileModel.getSignIssued()) || !StringUtils.hasLength(userProfileModel.getSignVerify())) {
            this.logger.error("Verify code is required!");
            action.getViolation().add(new ViolationDTO("USER_SIGNATURE", "USER_SIGNATURE",
                    1, "USER_SIGNATURE_NOT_FOUND"));
            throw new WebOSBOException("Bad request!");
        }
        byte[] data = ConfigureLoader.INSTANCE.ini().getHdlUserProfile().loadSignature(userProfileModel.getUsername());
        // Null or empty signature bytes are not an error: nothing is written to the stream and the
        // codes are still returned.
        if (data != null && data.length > 0) {
            try {
                content.write(data);
            } catch (Throwable bypass) {
                this.logger.error("Certification load fail!", bypass);
                action.getViolation().add(new ViolationDTO("USER_SIGNATURE", "USER_SIGNATURE",
                        1, "USER_SIGNATURE_NOT_FOUND"));
                throw new WebOSBOException(bypass);
            }
        }
        // Callers get the issued value first and the verify value second.
        return new String[]{userProfileModel.getSignIssued(), userProfileModel.getSignVerify()};
    }
}
