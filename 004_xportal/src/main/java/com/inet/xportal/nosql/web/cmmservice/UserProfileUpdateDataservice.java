/*
 * Saves the signed-in user's profile from a bound FirmAccountModel plus loose request parameters,
 * and does the same for JSON delivered to triggerCallback. Both paths go through profileUpdate,
 * which loads or creates the UserProfileModel and copies the account fields. It then maps keys of
 * the form group_suffix to attribute pairs using the groups cached in ProfileAttributeManager,
 * resolves coordinates, and writes the profile through UserProfileBO and the user profile handler.
 * On both paths the username is forced to the session principal first. organSynch separately
 * pushes a user model to the same handler.
 */
package com.inet.xportal.nosql.web.cmmservice;

import com.inet.xportal.common.profile.BaseUserModel;
import com.inet.xportal.nosql.web.bo.UserProfileBO;
import com.inet.xportal.nosql.web.cache.ProfileAttributeManager;
import com.inet.xportal.nosql.web.data.PairValueGroup;
import com.inet.xportal.nosql.web.discovery.TriggerCallback;
import com.inet.xportal.nosql.web.discovery.TriggerServiceMarker;
import com.inet.xportal.nosql.web.model.FirmAccountModel;
import com.inet.xportal.nosql.web.model.UserProfileModel;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.ActionDependAnnotation;
import com.inet.xportal.web.annotation.ExposeAnnotation;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.deployer.ConfigureLoader;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.JSONUtils;
import com.inet.xportal.web.util.SecurityUtil;
import com.inet.xportal.web.util.XParamUtils;

import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.inject.Inject;
import javax.inject.Named;

import net.sf.json.JSONObject;

import org.apache.shiro.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The WEB profile update.
 */
@Named ("userprofileupdate")
@XPortalDataService (roles = "$community", description = "Account Firm service")
@XPortalPageRequest (uri = "system/userprofile/update", inherit = true, transaction = true, result = "json-xstream")
public class UserProfileUpdateDataservice extends TriggerServiceMarker implements TriggerCallback
{
    /**
     * logger use to log message for WebDataService
     */
    private static final Logger logger = LoggerFactory.getLogger(UserProfileUpdateDataservice.class);

    @Inject
    private UserProfileBO userProfileBO;

    @Override
    protected WebDataService service(AbstractBaseAction CApp, Map<String, Object> CServiceModel) throws WebOSBOException
    {
        FirmAccountModel firmAccount = CApp.getModel(FirmAccountModel.class);
        // Overwriting the bound username means the request cannot choose whose profile is updated.
        firmAccount.setUsername(SecurityUtil.getPrincipal());
        // The saved profile goes with the request parameters to the inherited discoveryTrigger,
        // and that result is what the client receives.
        return new ObjectWebDataservice(discoveryTrigger(profileUpdate(firmAccount, CServiceModel), CServiceModel));
    }

    @ActionDependAnnotation (type = "lotusUserSynch")
    public void organSynch(String CUsercode, BaseUserModel CUser) throws WebOSBOException
    {
        // Only the handler is called here; unlike profileUpdate, no UserProfileModel is loaded or
        // saved.
        ConfigureLoader.INSTANCE.ini().getHdlUserProfile().updateProfile("", CUsercode, CUser.getUsername(), CUser, null);
    }

    @Override
    @ExposeAnnotation (inherit = true, everyone = false)
    public void triggerCallback(JSONObject CCallback)
    {
        // A null callback or a missing principal does nothing. The JSON doubles as the parameter
        // map, and the updated profile is discarded rather than returned.
        if (CCallback != null)
        {
            // check principal not empty
            String principal = SecurityUtil.getPrincipal();
            if (StringUtils.hasLength(principal))
            {
                // load for upate by users
                FirmAccountModel firmAccount = JSONUtils.toObject(CCallback, FirmAccountModel.class);
                // override username
                firmAccount.setUsername(principal);
                profileUpdate(firmAccount, JSONUtils.<String, Object> toMap(CCallback));
            }
        } 
    }

    private UserProfileModel profileUpdate(FirmAccountModel CFirm, Map<String, Object> CServiceModel)
    {
        UserProfileModel profile = userProfileBO.loadByUsercode(CFirm.getUsername());
        if (profile == null)
        {
            profile = new UserProfileModel();
        }
        // Username and brief are set after copy, so they come from CFirm regardless of what copy
        // wrote. homeIndex keeps its stored value when the parameter is absent.
        profile.copy(CFirm);
        profile.setHomeIndex(XParamUtils.getString("homeIndex", CServiceModel, profile.getHomeIndex()));
        // set value profile.
        for (String att : CServiceModel.keySet())
        {
            attributeAnalysis(profile, CServiceModel, att); 
        }
        profile.setUsername(CFirm.getUsername());
        profile.setBrief(CFirm.getBrief());
        logger.debug("Add {} profile.", CFirm.getUsername());
        // load user geo-address
        double[] latlng = getGeoAddress(CServiceModel);
        // Coordinates from the request parameters win. Only when they give no two-element result
        // is the stored full address geocoded, and getGeoAddress() with no argument is the last
        // fallback.
        if (latlng != null && latlng.length == 2)
        {
            profile.setLatitude(latlng[0]);
            profile.setLongitude(latlng[1]);
        }
        else
        {
            if (StringUtils.hasLength(profile.fullAddress()))
            {
                latlng = getGeoAddress(profile.fullAddress());
            }
            if (latlng == null || latlng.length != 2)
            {
                latlng = getGeoAddress();
            }
            profile.setLatitude(latlng[0]);
            profile.setLongitude(latlng[1]);
        }
        // save the profile
        userProfileBO.add(profile);
        ConfigureLoader.INSTANCE.ini().getHdlUserProfile().updateProfile("", "", CFirm.getUsername(), CFirm, null);
        return profile;
    }

    private void attributeAnalysis(UserProfileModel model, Map<String, Object> params, String att)
    {
        logger.debug("Build attributes to profile: {}", att);
        if (ProfileAttributeManager.INSTANCE.attributes().cacheSize() > 0)
        {
            // The cache keys are group names, and each cached item is the list of allowed suffixes
            // for that group.
            Set<String> groupNames = (Set<String>)(Set)ProfileAttributeManager.INSTANCE.attributes().getKeys();
            for (String groupName : groupNames)
            {
                logger.debug("Group name : {}", groupName); 
                if (att.startsWith(groupName + "_"))
                {
                    List<String> sufixs = (List<String>)(List)ProfileAttributeManager.INSTANCE.attributes().getItem(groupName);
                    for (String sufix : sufixs)
                    {
                        logger.debug("Looking for group {} and subfix : {}", groupName, sufix); 
                        // Example: with group contact holding suffixes phone and email, the key
                        // contact_phone gives the pair (contact, phone, value of contact_phone).
                        // The key contact_fax matches the prefix but no suffix, so it is ignored.
                        if (att.equals(groupName + "_" + sufix))
                        {
                            logger.debug("Group {} and subfix {} is added.", groupName, sufix); 
                            PairValueGroup pair = new PairValueGroup();
                            pair.setGroup(groupName);
                            pair.setName(sufix);
                            pair.setValue(XParamUtils.getString(att, params));
                            // sure not duplicate
                            model.getAttributes().remove(pair);
                            model.getAttributes().add(pair);
                            // The method stops at the first match, so a key that fits more than
                            // one group is applied only to the group met first.
                            return;
                        } 
                    }
                }
            }
        }
    }
}
