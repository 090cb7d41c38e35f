/*
 * Copies every entry of the shared profile-attribute cache into a new HashMap and returns that
 * map. The response is therefore a separate map, not the cache itself.
 */
package com.inet.xportal.nosql.web.cmmservice;

import com.inet.xportal.nosql.web.cache.ProfileAttributeManager;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.inject.Named;

/**
 * Biz service for get all user profile attributes.
 * 
 */
@Named("userprofileattributes")
@XPortalDataService(roles = { "$community" }, description = "User Profile service")
@XPortalPageRequest(uri = "system/userprofile/attributes", inherit = true, result = "json-xstream")
public class UserProfileAttributesDataservice extends DataServiceMarker {

    @Override
    protected WebDataService service(AbstractBaseAction action, Map<String, Object> paramap) throws WebOSBOException {
        Map<String, Object> attributes = new HashMap<>();
        // An empty cache skips the key walk, and an empty map is returned, never null.
        if (ProfileAttributeManager.INSTANCE.attributes().cacheSize() > 0) {
            // The raw cast lets the keys be iterated as strings. A non-string key would raise
            // ClassCastException inside the loop.
            Set<String> keys = (Set<String>) (Set) ProfileAttributeManager.INSTANCE.attributes().getKeys();
            for (String key : keys) {
                // Each value is fetched again from the cache by its key and stored exactly as
                // returned.
                attributes.put(key, ProfileAttributeManager.INSTANCE.attributes().getItem(key));
            }
        }
        return new ObjectWebDataservice(attributes);
    }

}
