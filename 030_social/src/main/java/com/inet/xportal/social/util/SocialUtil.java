/*
 * Static helpers for the social code. They normalise strings and event types, look up MIME types,
 * read alias and type request parameters, and look up site and company data. They also copy
 * policies, build owner ids and add a query filter over policies, friend links, creator and the
 * published flag. Most are thin wrappers; the ones with their own rules are strEquals, eventType,
 * getEventType, copyPolicies and joinQueryBuilder.
 */
package com.inet.xportal.social.util;

import com.inet.base.util.FileUtils;
import com.inet.xportal.module.web.util.FirmServiceUtil;
import com.inet.xportal.nosql.web.bo.SiteBO;
import com.inet.xportal.nosql.web.model.SiteDataModel;
import com.inet.xportal.nosql.web.model.SubFirmProfile;
import com.inet.xportal.social.data.EventType;
import com.inet.xportal.social.data.PolicyConstraint;
import com.inet.xportal.social.data.PolicyType;
import com.inet.xportal.social.data.SocialBase;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.util.MimeTypeUtil;
import com.inet.xportal.web.util.StringUUID;
import com.inet.xportal.web.util.XParamUtils;
import com.inet.xportal.xdb.persistence.JSONDB;
import com.inet.xportal.xdb.query.Criteria;
import com.inet.xportal.xdb.query.Query;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.apache.shiro.util.StringUtils;

public class SocialUtil {

    public SocialUtil() {
    }

    /**
     * Treats null and empty as the same value. For example, (null, "") is true, an empty value
     * never matches a non-empty one, and two non-empty values are compared with equals.
     */
    public static boolean strEquals(String input, String behind) {
        if (!StringUtils.hasLength(input)) {
            if (StringUtils.hasLength(behind)) {
                return behind.equals(input);
            } else {
                return true;
            }
        } else {
            return input.equals(behind);
        }
    }

    /**
     * A file with no extension gets the generic binary type; otherwise the type comes from the
     * extension lookup.
     */
    public static String getMimetype(String filename) {
        String ext = FileUtils.getExtension(filename);
        if (StringUtils.hasLength(ext)) {
            return MimeTypeUtil.getMimeTypeByExtention(ext);
        }
        return "application/octet-stream";
    }

    /**
     * A non-empty type gives a one-item list that is not checked against EventType. An empty one
     * gives the three default types: ANNOUNCEMENT, LOCALNEWS and MESSAGE.
     */
    public static List<String> eventType(String eventType) {
        if (StringUtils.hasLength(eventType)) {
            return Arrays.asList(eventType);
        }
        return Arrays.asList(
                EventType.ANNOUNCEMENT.name(),
                EventType.LOCALNEWS.name(),
                EventType.MESSAGE.name());
    }

    public static String companyName(SiteDataModel siteDataModel, SubFirmProfile profile) {
        return FirmServiceUtil.getOrganName(siteDataModel, profile);
    }

    public static String companyID(SiteDataModel siteDataModel, SubFirmProfile profile) {
        return FirmServiceUtil.getOrganId(siteDataModel, profile);
    }

    public static SiteDataModel siteProfile() {
        SiteBO siteBO = WebContext.INSTANCE.cache().getBean(SiteBO.class);
        return siteBO.loadByContext(WebContext.INSTANCE.cache().getWebContext());
    }

    public static String getFirmContext(AbstractBaseAction action) {
        return action.getFirmPrefix();
    }

    /**
     * A null or empty frcode counts as anonymous.
     */
    public static boolean anonymous(String frcode) {
        return !StringUtils.hasLength(frcode);
    }

    public static String getAlias(AbstractBaseAction action, Map<String, Object> reqmsg) {
        return getAlias(action, reqmsg, "");
    }

    /**
     * Reads the alias request parameter, with defaultAlias as the fallback.
     */
    public static String getAlias(AbstractBaseAction action, Map<String, Object> reqmsg, String defaultAlias) {
        return XParamUtils.getString("alias", reqmsg, defaultAlias);
    }

    public static EventType getEventType(AbstractBaseAction action, Map<String, Object> reqmsg) {
        return getEventType(XParamUtils.getString("type", reqmsg, ""));
    }

    /**
     * Only aliases that start with "#" count, matching the prefix that delivery gives; anything
     * else yields null.
     */
    public static String socialAlias(AbstractBaseAction action, Map<String, Object> reqmsg) {
        String alias = getAlias(action, reqmsg);
        if (StringUtils.hasLength(alias) && alias.startsWith("#")) {
            return alias;
        }
        return null;
    }

    /**
     * Replaces the policies with a new list that holds copy() results of only the non-inherited
     * entries.
     */
    public static void socialPolicy(SocialBase socialBase) {
        List<PolicyConstraint> policies = new ArrayList<>();
        copyPolicies(socialBase.getPolicies(), policies);
        socialBase.setPolicies(policies);
    }

    /**
     * Appends a copy of each non-inherited constraint from the source list and skips inherited
     * ones. A null source list throws when it is iterated.
     */
    public static void copyPolicies(List<PolicyConstraint> socialBase, List<PolicyConstraint> policies) {
        for (PolicyConstraint constraint : socialBase) {
            if (constraint.isInherit()) {
                continue;
            }
            policies.add(constraint.copy());
        }
    }

    /**
     * Any failure to parse, including an unknown name, falls back to MESSAGE, the same default
     * that delivery uses.
     */
    public static EventType getEventType(String eventType) {
        if (StringUtils.hasLength(eventType)) {
            try {
                return EventType.valueOf(eventType);
            } catch (Throwable ex) {
            }
        }
        return EventType.MESSAGE;
    }

    /**
     * Builds the id from the joined string; for example, org1 and user1 give the id of
     * "org1/user1".
     */
    public static String ownercodeBuilder(String organId, String ownercode) {
        return StringUUID.uuid(organId + "/" + ownercode).toString();
    }

    public static void joinQueryBuilder(Query<JSONDB> query, boolean isCompany, String organId, String ownercode, List<String> frcodes) {
        // Copies frcodes so that the caller's list is left unchanged, then makes sure organId is
        // among the organisations matched.
        List<String> organs = frcodes != null ? new ArrayList<>(frcodes) : new ArrayList<>();
        if (!organs.contains(organId)) {
            organs.add(organId);
        }
        if (isCompany) {
            // A document matches when any of these holds: a COMPANY policy on one of the
            // organisations, a FRIEND entry in foriegn for ownercode, ownercode as the creator,
            // published set to true, or an INDIVIDUAL policy naming ownercode. This group is ANDed
            // onto the query's existing conditions.
            query.and(
                    query.or(
                            query.and(query.criteria("policies.policy").equal(PolicyType.COMPANY.name()), query.criteria("policies.frcode").in(organs)),
                            query.and(query.criteria("foriegn.usercode").equal(ownercode), query.criteria("foriegn.policy").equal(PolicyType.FRIEND.name())),
                            query.criteria("creator").equal(ownercode), query.criteria("published").equal(true),
                            query.and(query.criteria("policies.frcode").equal(ownercode), query.criteria("policies.policy").equal(PolicyType.INDIVIDUAL.name())))
            );
        } else {
            query.and(
                    query.or(
                            query.and(query.criteria("policies.policy").equal(PolicyType.COMPANY.name()), query.criteria("policies.frcode").in(organs)),
                            query.and(query.criteria("foriegn.usercode").equal(ownercode), query.criteria("foriegn.policy").equal(PolicyType.FRIEND.name())),
                            query.criteria("creator").equal(ownercode), query.criteria("published").equal(true),
                            query.and(query.criteria("policies.frcode").equal(ownercode), query.criteria("policies.policy").equal(PolicyType.INDIVIDUAL.name())))
            );
        }
    }
}
