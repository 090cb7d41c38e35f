/*
 * Finds the pac4j user profile for the current request and turns it into this application's user
 * model. The profileBuilder overloads that take an action or a J2EContext read the
 * "pac4jUserProfiles" attribute from the request, fall back to the session, and pass the value to
 * the Object overload. That overload either searches a map of profiles or checks a single profile.
 * When a client name is given it selects the profile whose client matches; otherwise the first
 * profile is taken. The BaseUserModel overload then copies names, contact data, locale and
 * provider-specific birthdays, and uses oauthUsername for the login name.
 */
package com.inet.xportal.web.util;

import com.inet.xportal.common.profile.BaseUserModel;
import com.inet.xportal.web.action.AbstractBaseAction;

import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;

import org.apache.shiro.util.StringUtils;
import org.pac4j.core.context.J2EContext;
import org.pac4j.core.profile.CommonProfile;
import org.pac4j.core.profile.ProfileHelper;
import org.pac4j.oauth.profile.facebook.FacebookProfile;
import org.pac4j.oauth.profile.google2.Google2Profile;
import org.pac4j.oauth.profile.windowslive.WindowsLiveProfile;
import org.pac4j.oauth.profile.yahoo.YahooProfile;

public class OauthProfileUtil {
    /**
     * Returns the picture URL URL-decoded, or an empty string when the profile or its picture URL
     * is null, so callers never receive null.
     */
    public static String getPictureUrl(CommonProfile profile ) {
        if(profile != null && profile.getPictureUrl() != null)
            return HttpRequestUtil.urlDecode(profile.getPictureUrl().toString());
        return "";
    }

    /**
     * With a client name, returns the first profile whose client name equals it, or null when none
     * does, even if the list is non-empty. With a null or empty name, returns the first profile,
     * or null for a null or empty list.
     */
    public static CommonProfile profileBuilder(String client_name, List<CommonProfile> profiles) {
        if(profiles != null && StringUtils.hasLength(client_name)) {
            for(CommonProfile profile : profiles) {
                if(client_name.equals(profile.getClientName()))
                    return profile;
            }
            return null;
        } else {
            return profiles != null && profiles.size() > 0 ? profiles.get(0) : null;
        }
    }
    /**
     * The map is keyed by client name, so a name lookup scans the keys for an exact match. Without
     * a name the map is flattened by ProfileHelper and the first profile is returned, which
     * follows the map's insertion order.
     */
    public static CommonProfile profileBuilder(String client_name, LinkedHashMap<String, CommonProfile> profiles) {
        if(profiles != null && StringUtils.hasLength(client_name)) {
            for(String clientName : profiles.keySet()) {
                if(clientName.equals(client_name))
                    return profiles.get(clientName);
            }
            return null;
        } else {
            return profiles != null && profiles.size() > 0 ? ProfileHelper.flatIntoAProfileList(profiles).get(0) : null;
        }
    }
    public static CommonProfile profileBuilder(AbstractBaseAction action) {
        // The request attribute is checked before the session, so a profile set on the current
        // request wins over one stored in the session.
        Object obj = action.getHttpServletRequest().getAttribute("pac4jUserProfiles");
        if(obj == null)
            obj = action.getHttpServletRequest().getSession().getAttribute("pac4jUserProfiles");
        return profileBuilder(obj, SecurityUtil.clientName());
    }
    public static CommonProfile profileBuilder(J2EContext context) {
        // Unlike the action overload, the client name here comes from the "client_name" request
        // attribute rather than from SecurityUtil.
        String client_name = XParamUtils.getString(context.getRequestAttribute("client_name"));
        Object obj = context.getRequestAttribute("pac4jUserProfiles");
        if(obj == null)
            obj = context.getSessionStore().get(context, "pac4jUserProfiles");
        return profileBuilder(obj, client_name);
    }
    /**
     * Accepts either a LinkedHashMap of profiles keyed by client name or a single CommonProfile;
     * null and any other type yield null. A single profile is returned only when no client name is
     * given or its client name matches.
     */
    public static CommonProfile profileBuilder(Object obj, String client_name) {
        if(obj != null) {
            if(obj instanceof LinkedHashMap)
                return profileBuilder(client_name, (LinkedHashMap<String, CommonProfile>)obj);
            else if(obj instanceof CommonProfile) {
                CommonProfile profile = (CommonProfile)obj;
                if(StringUtils.hasLength(client_name)) {
                    return client_name.equals(profile.getClientName()) ? profile : null;
                }
                return profile;
            }
        }
        return null;
    }

    /**
     * Derives a login name only when client_name is null or empty. It tries the profile username
     * first, then the username or email of a Facebook, Google2 or WindowsLive profile, and finally
     * the profile id. For example, a Google2Profile with no username but with an email yields the
     * email. When client_name has a value, or the profile is null, client_name itself is returned
     * unchanged.
     */
    public static String oauthUsername(String client_name, CommonProfile profile) {
        if(profile != null && !StringUtils.hasLength(client_name)) {
            if(StringUtils.hasLength(profile.getUsername()))
                return profile.getUsername();
            if(profile instanceof FacebookProfile) {
                FacebookProfile facebookProfile = (FacebookProfile)profile;
                if(StringUtils.hasLength(facebookProfile.getUsername()))
                    return facebookProfile.getUsername();
                else if(StringUtils.hasLength(facebookProfile.getEmail()))
                    return facebookProfile.getEmail();
            } else if(profile instanceof Google2Profile) {
                Google2Profile googleProfile = (Google2Profile) profile;
                if(StringUtils.hasLength(googleProfile.getUsername()))
                    return googleProfile.getUsername();
                else if(StringUtils.hasLength(googleProfile.getEmail()))
                    return googleProfile.getEmail();
            } else if(profile instanceof WindowsLiveProfile) {
                WindowsLiveProfile windowsLiveProfile = (WindowsLiveProfile)profile;
                if(StringUtils.hasLength(windowsLiveProfile.getUsername()))
                    return windowsLiveProfile.getUsername();
                else if(StringUtils.hasLength(windowsLiveProfile.getEmail()))
                    return windowsLiveProfile.getEmail();
            }
            return profile.getId();
        }
        return client_name;
    }

    public static BaseUserModel profileBuilder(String client_name, CommonProfile profile) {
        // A model is always returned; with a null profile it is left as newly constructed.
        BaseUserModel model = new BaseUserModel();
        if(profile != null ) {
            model.setFname(profile.getFamilyName());
            model.setLname(profile.getFirstName());
            model.setFullname(profile.getDisplayName());
            model.setMname(XParamUtils.getString(profile.getAttribute("middle_name"), ""));
            if(profile.getGender() != null)
                model.setSex(profile.getGender().name());
            model.setEmail(profile.getEmail());
            model.setPhone(XParamUtils.getString(profile.getAttribute("phone_number"), ""));
            model.setAddress(profile.getLocation());
            model.setUsername(OauthProfileUtil.oauthUsername(client_name, profile));
            // When neither name field was filled, the display name goes into the first-name field
            // so the model has at least one name.
            if(!StringUtils.hasLength(model.getFname()) && !StringUtils.hasLength(model.getLname()))
                model.setFname(profile.getDisplayName());
            if(profile.getLocale() != null)
                model.setLanguage(profile.getLocale().getLanguage());
            if(profile instanceof FacebookProfile) {
                FacebookProfile facebookProfile = (FacebookProfile)profile;
                if(facebookProfile.getBirthday() != null)
                    model.setBirthday(facebookProfile.getBirthday().getTime());
            } else if(profile instanceof YahooProfile) {
                YahooProfile yahooProfile = (YahooProfile)profile;
                // Yahoo supplies only a birth year, so the year is set on a calendar for the
                // current moment; month, day and time keep their current values.
                if(yahooProfile.getBirthYear() != null) {
                    Calendar calendar = Calendar.getInstance();
                    calendar.set(Calendar.YEAR, yahooProfile.getBirthYear());
                    model.setBirthday(calendar.getTimeInMillis());
                }
            }
        }
        return model;
    }
}
