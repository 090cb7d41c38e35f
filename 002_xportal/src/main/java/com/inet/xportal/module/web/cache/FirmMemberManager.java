package com.inet.xportal.module.web.cache;

import com.inet.xportal.module.web.model.FirmAccount;
import com.inet.xportal.module.web.util.FirmServiceUtil;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.nosql.web.util.SearchDTOUtil;
import com.inet.xportal.nosql.web.util.SiteProfileUtil;
import com.inet.xportal.web.cache.LocalCacheManager;

import java.util.HashMap;
import java.util.Map;

import net.sf.json.JSONObject;

public enum FirmMemberManager {
    INSTANCE;

    private final FirmMemberCacheManager minst = new FirmMemberCacheManager();
    private final FirmDeptCacheManager dinst = new FirmDeptCacheManager();

    public FirmMemberCacheManager members() {
        return minst;
    }

    public FirmDeptCacheManager departments() {
        return dinst;
    }

    public SearchDTO<FirmAccount> firmMember(String usercode) {
        // getItem loads on a miss; an empty load is cached as an empty object and a failed load
        // returns an uncached empty object, so this falls back to an empty SearchDTO.
        JSONObject result = members().getItem(usercode);
        if (result != null && !result.isEmpty()) {
            return (SearchDTO<FirmAccount>) SearchDTOUtil.convert(result, FirmAccount.class);
        }
        return new SearchDTO<>();
    }

    public class FirmDeptCacheManager extends LocalCacheManager<HashMap<String, String>> {

        private FirmDeptCacheManager() {
            super("firm-departments", 30L);
        }

        @Override
        public HashMap<String, String> getItem(String code) {
            // On a miss the department is fetched and cached. A null result is cached as an empty
            // map, so it is not fetched again while the entry stays cached. The cast requires the
            // proxy to return a HashMap.
            if (!this.contains(code)) {
                Map<String, String> members = SiteProfileUtil.lotusProxy().department(code, "");
                setItem(code, members == null ? new HashMap<>() : (HashMap<String, String>) members);
            }
            return super.getItem(code);
        }
    }

    public class FirmMemberCacheManager extends LocalCacheManager<JSONObject> {

        private FirmMemberCacheManager() {
            super("firm-members", 30L);
        }

        @Override
        public JSONObject getItem(String code) {
            if (!this.contains(code)) {
                SearchDTO<FirmAccount> members = null;
                try {
                    // Any Throwable from the proxy is swallowed and an empty JSONObject is
                    // returned without caching it, so the lookup is retried on the next call.
                    members = FirmServiceUtil.proxyMngm().firmAccount(null, code, 0, 0, "");
                } catch (Throwable ex) {
                    return new JSONObject();
                }
                if (members == null) {
                    super.setItem(code, new JSONObject());
                } else {
                    super.setItem(code, JSONObject.fromObject(members));
                }
            }
            return super.getItem(code);

        }
    }
}
