/*
 * Builds the JSON profile view for the signed-in user, starting from a base user and attribute
 * list handled by the inherited loadProfile. For users who are not external, the stored
 * UserProfileModel overlays them, an image URL attribute is added, and the signature fields are
 * kept aside. The result is a UserProfileDTO turned into JSON whose user entry is replaced by the
 * discoveryTrigger output. signVerify and signIssued are added to that entry when non-empty.
 */
package com.inet.xportal.nosql.web.cmmservice;

import com.inet.xportal.common.profile.BaseUserModel;
import com.inet.xportal.nosql.web.bo.UserProfileBO;
import com.inet.xportal.nosql.web.data.PairValueGroup;
import com.inet.xportal.nosql.web.data.UserProfileDTO;
import com.inet.xportal.nosql.web.discovery.TriggerServiceMarker;
import com.inet.xportal.nosql.web.model.UserProfileModel;
import com.inet.xportal.nosql.web.util.SiteProfileUtil;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.deployer.ConfigureLoader;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.SecurityUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import net.sf.json.JSONObject;

import org.apache.shiro.util.StringUtils;

/**
 * The WEB profile view data service interface
 */
@Named ("userprofileview")
@XPortalDataService (roles = "$community", description = "Account Firm service")
@XPortalPageRequest (uri = "system/userprofile/view", inherit = true, result = "json-xstream")
public class UserProfileViewDataservice extends TriggerServiceMarker
{
    @Inject
    private UserProfileBO userProfileBO;

    @Override
    protected WebDataService service(AbstractBaseAction CApp, Map<String, Object> CServiceModel) throws WebOSBOException
    {
        // all the attribute group of the user
        List<PairValueGroup> attributes = new ArrayList<>();
        // load the element
        BaseUserModel user = loadProfile(attributes, CApp);
        String signVerify = "";
        String signIssued = ""; 
        // External users skip the stored profile and get no image attribute.
        if (!SecurityUtil.externalUser())
        {
            // assign by the product user
            UserProfileModel product = userProfileBO.loadByUsercode(CApp.getPrincipal());
            if (product != null)
            {
                signVerify = product.getSignVerify();
                signIssued = product.getSignIssued();
                user.copy(product);

                if (StringUtils.hasLength(product.getBrief()))
                {
                    user.setBrief(product.getBrief());
                }
                if (product.getAttributes() != null)
                {
                    // When the stored profile has attributes, they replace the list used with
                    // loadProfile rather than being merged, and the image pair below is added to
                    // that list.
                    attributes = product.getAttributes();
                }
            }
            // With a file server, the URL is the avatar path with the .jpeg suffix; otherwise it
            // is the relative URI served by the photo view data service.
            if (ConfigureLoader.INSTANCE.fileserver())
            {
                // file server
                attributes.add(new PairValueGroup("image", "url", SiteProfileUtil.avataPath(CApp.getPrincipal(), ".jpeg")));
            }
            else
            {
                // dynamic link to
                attributes.add(new PairValueGroup("image", "url", "system/userprofile/photo"));
            }
        }
        JSONObject object = JSONObject.fromObject(new UserProfileDTO(user, attributes));
        // json data, user and attributes.
        object.put("user", discoveryTrigger(user));
        // The sign fields are written onto the user entry after it has been replaced by the
        // discoveryTrigger result, so they survive that replacement.
        if (StringUtils.hasLength(signVerify))
        {
            object.getJSONObject("user").put("signVerify", signVerify);
        }
        if (StringUtils.hasLength(signIssued))
        {
            object.getJSONObject("user").put("signIssued", signIssued);
        }
        return new ObjectWebDataservice(object);
    }
}
