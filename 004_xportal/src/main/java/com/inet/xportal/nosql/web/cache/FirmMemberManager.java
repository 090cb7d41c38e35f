/*
 * Looks up the firms a member belongs to, as organ id and organization name pairs, and caches each
 * successful lookup per member id in a local cache named "organization-timeout". getFirms answers
 * from the cache when it holds the member. Otherwise it queries
 * FirmServiceUtil.proxyMngm().firmAvailable, converts the items and stores the result. The cache
 * subclass overrides setItem so every entry stored through it gets the timeout 60 * 24.
 */
package com.inet.xportal.nosql.web.cache;

import com.inet.xportal.module.web.model.FirmInformation;
import com.inet.xportal.module.web.util.FirmServiceUtil;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.web.cache.LocalCacheManager;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public enum FirmMemberManager {
    INSTANCE;

    private static final Logger logger = LoggerFactory.getLogger(FirmMemberManager.class);

    private final FirmMemberCacheManager instance;

    private FirmMemberManager() {
        instance = new FirmMemberCacheManager();
    }

    public FirmMemberCacheManager firms() {
        return instance;
    }

    public List<String[]> getFirms(final String mbrid) {
        if (firms().contains(mbrid)) {
            return firms().getItem(mbrid);
        }
        try {
            // Misses are not cached. A null search, a zero total or any Throwable all return null
            // and store nothing, so the next call for that member queries again.
            SearchDTO searchDTO = FirmServiceUtil.proxyMngm().firmAvailable(mbrid);
            if (searchDTO != null && searchDTO.getTotal() > 0) {
                ArrayList<String[]> dto = new ArrayList<>();
                for (FirmInformation firm : (List<FirmInformation>) searchDTO.getItems()) {
                    // Index 0 holds the organ id and index 1 the organization name.
                    dto.add(new String[] {firm.getOrganId(), firm.getOrgName()});
                }
                firms().setItem(mbrid, dto);
                return dto;
            }
        } catch (Throwable e) {
            logger.warn("Unable to load firms for member {}", mbrid, e);
        }

        return null;
    }

    public class FirmMemberCacheManager extends LocalCacheManager<ArrayList<String[]>> {

        private FirmMemberCacheManager() {
            super("organization-timeout");
        }

        /**
         * setItem with a fixed timeout of 60 * 24.
         * 
         * @see com.inet.xportal.web.cache.LocalCacheManager#setItem(java.lang.String, java.lang.Object)
         */
        @Override
        public void setItem(final String key, final ArrayList<String[]> value) {
            super.setItem(key, value, 60 * 24);
        }
    }
}
