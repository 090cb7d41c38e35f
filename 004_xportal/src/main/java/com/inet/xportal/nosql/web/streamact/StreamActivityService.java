package com.inet.xportal.nosql.web.streamact;

import com.inet.xportal.nosql.web.util.SiteProfileUtil;
import com.inet.xportal.web.cache.MemberManager;
import com.inet.xportal.web.cache.factory.OverrideBase;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.shiro.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StreamActivityService extends OverrideBase {
    protected static final Logger logger = LoggerFactory.getLogger(StreamActivityService.class);

    public static final String STREAM_ACTIVITY = "stream-activity";

    public StreamActivityService() {
        super(STREAM_ACTIVITY);
    }

    /**
     * ActivityStream builder executor
     * 
     * @param builder the activity stream builder
     * @return the built activity stream
     */
    public final ActivityStream activityBuilder(StreamContent builder) {
        ActivityStream t = new ActivityStream();
        Map<String, String> groups = builder.builder(this, t);
        // update property
        t.setLastUpdate(System.currentTimeMillis());
        // override the incomming
        return activityUpdate(t, groups);
    }

    /**
     * Override method
     * 
     * @param t the activity stream
     * @param groups the group selected
     * @return update retured activity stream
     */
    protected ActivityStream activityUpdate(ActivityStream t, Map<String, String> groups) {
        // do nothing
        return t;
    }

    /**
     * Expired or remove activity
     * 
     * @param type the type activated
     * @param id the id of magic content
     */
    public void activityExpired(String type, String id) {}

    /**
     * Policy visitate builder as default
     * 
     * @param t the activity stream object
     * @param memberFrCodes the member selected
     * @param groups the group selected
     */
    public final void policyBuilder(ActivityStream t, List<String> memberFrCodes, Map<String, String> groups) {
        for (String frCode : memberFrCodes) {
            PolicyConstraint pc = new PolicyConstraint();
            pc.setInherit(false);
            if (firmMember(t.getOrganId(), t.getCreator(), frCode)) {
                pc.setPolicy(PolicyType.INDIVIDUAL.name());
                pc.setFrcode(frCode);
                // if not existed
                if (!t.getPolicies().contains(pc)) {
                    String name = MemberManager.INSTANCE.getFullname(frCode);
                    if (!StringUtils.hasLength(name)) {
                        name = frCode;
                    }
                    // store information
                    pc.setDisplay(name);
                    t.getPolicies().add(pc);
                }
            } else {
                if (groups.containsKey(frCode)) {
                    pc.setPolicy(PolicyType.COMPANY.name());
                    pc.setFrcode(frCode);
                    pc.setDisplay(groups.get(frCode));
                    // if not existed
                    if (!t.getPolicies().contains(pc)) {
                        t.getPolicies().add(pc);
                    }
                }
            }
        }
    }

    /**
     * check if user is accesible etc. member of the firm
     * 
     * @param organId the firm id
     * @param userId the creator of the activity
     * @param frCode the member code to check
     * @return true if the member belongs to the firm
     */
    public boolean firmMember(String organId, String userId, String frCode) {
        return false;
    }

    /**
     * Load department provisional
     * 
     * @param organId owner an firm
     * @return the departments of the firm, including the firm itself
     */
    public final Map<String, String> departments(String organId) {
        Map<String, String> dept = null;
        try {
            dept = SiteProfileUtil.lotusProxy().department(organId, "");
        } catch (Exception ex) {
            logger.error("Department lookup failed for firm {}", organId, ex);
        }
        if (dept == null) {
            dept = new HashMap<String, String>();
        }
        // force company is public
        dept.put(organId, PolicyType.COMPANY.name());
        // return value
        return dept;
    }
}
