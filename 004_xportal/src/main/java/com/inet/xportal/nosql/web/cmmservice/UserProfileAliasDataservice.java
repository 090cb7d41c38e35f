/*
 * Runs after the parent's OAuth verification has produced an open ID and a provider profile, and
 * links that identity to the signed-in user's profile. The profile is loaded or created, an alias
 * pair is built from the OAuth data and added only if not already present, and the profile is
 * returned.
 */
package com.inet.xportal.nosql.web.cmmservice;

import com.inet.xportal.nosql.web.bo.UserProfileBO;
import com.inet.xportal.nosql.web.data.PairValueDTO;
import com.inet.xportal.nosql.web.model.UserProfileModel;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.cmmservice.OauthVerifyAbstraction;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.OauthProfileUtil;
import com.inet.xportal.web.util.SecurityUtil;

import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import org.pac4j.core.profile.CommonProfile;

/**
 * Add the verified OAuth profile as an alias to the current user's <code>UserProfileModel</code>.
 * 
 */

@Named("userprofileoauthupdate")
@XPortalDataService(roles = { "$community" }, description = "Account Firm service")
@XPortalPageRequest(uri = "oauth/userprofile/update", inherit = true, transaction = true, result = "json-xstream")
public class UserProfileAliasDataservice extends OauthVerifyAbstraction {

    @Inject
    private UserProfileBO userProfileBO;

    @Override
    protected WebDataService service(String openID, CommonProfile commonProfile, AbstractBaseAction action,
            Map<String, Object> paramap) throws WebOSBOException {
        // The profile is looked up using the security principal as the user code.
        UserProfileModel profile = userProfileBO.loadByUsercode(SecurityUtil.getPrincipal());
        // When the user has no profile yet, a minimal one is built from the session's principal
        // and alias and marked as an account. The UUID returned by add is stored on it, so the
        // later update targets the same record.
        if (profile == null) {
            profile = new UserProfileModel();
            profile.setUsername(SecurityUtil.getPrincipal());
            profile.setFullname(SecurityUtil.getAlias());
            profile.setAccount(true);
            profile.setUuid(userProfileBO.add(profile));
        }

        // The pair holds the open ID as uuid, an OAuth-derived username as name and the provider's
        // display name as value.
        PairValueDTO aliaspair = new PairValueDTO();
        aliaspair.setUuid(openID);
        aliaspair.setName(OauthProfileUtil.oauthUsername("", commonProfile));
        aliaspair.setValue(commonProfile.getDisplayName());
        // The duplicate check relies on PairValueDTO equality through contains. Linking the same
        // identity twice leaves the profile unchanged and skips the write.
        if (!profile.getAliasOauth().contains(aliaspair)) {
            profile.getAliasOauth().add(aliaspair);
            // The profile is written only when a new alias was added.
            userProfileBO.update(profile.getUuid(), profile);
        }
        return new ObjectWebDataservice(profile);
    }

}
