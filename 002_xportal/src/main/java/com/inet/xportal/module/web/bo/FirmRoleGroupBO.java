/*
 * Keeps per-firm role groups, each found by prefix and name and carrying a codeGroup token plus a
 * list of app and role pairs (acls). Users are tied to a group through FirmMapGroup records that
 * share its codeGroup. Most reads join those records in under "org" so they can filter by username
 * or organization. Default role lists for named groups come from the global dictionary under
 * GLOBAL_DEFAULT_GROUP: roleAdd reads them to build or extend a group and then maps a user to it.
 * init creates the indexes, gives any group without a codeGroup a new one and copies it into that
 * group's maps, and seeds two default dictionary entries.
 */
package com.inet.xportal.module.web.bo;

import com.inet.xportal.module.web.data.RolePairDTO;
import com.inet.xportal.module.web.model.FirmInformation;
import com.inet.xportal.module.web.model.FirmMapGroup;
import com.inet.xportal.module.web.model.FirmRoleGroup;
import com.inet.xportal.nosql.web.bf.MagicContentBF;
import com.inet.xportal.nosql.web.bo.MagicContentBO;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.nosql.web.model.PairValueModel;
import com.inet.xportal.web.annotation.ActionDependAnnotation;
import com.inet.xportal.web.annotation.MultitenantAnnotation;
import com.inet.xportal.web.cache.AclManager;
import com.inet.xportal.web.cache.OrganizationManager;
import com.inet.xportal.web.context.ApplicationContext;
import com.inet.xportal.web.context.ContentContext;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.BeanInitiateInvoke;
import com.inet.xportal.web.security.CloudMultitenant;
import com.inet.xportal.web.util.StringUUID;
import com.inet.xportal.xdb.data.SearchResult;
import com.inet.xportal.xdb.persistence.JSONDB;
import com.inet.xportal.xdb.query.Query;
import com.inet.xportal.xdb.query.Update;
import com.inet.xportal.xdb.query.impl.QueryImpl;
import com.inet.xportal.xdb.query.impl.UpdateImpl;
import com.inet.xportal.xdb.util.JSONUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.shiro.util.CollectionUtils;
import org.apache.shiro.util.StringUtils;
import org.bson.Document;

@Named("FirmRoleGroupBO")
@MultitenantAnnotation
public class FirmRoleGroupBO extends MagicContentBO<FirmRoleGroup> implements CloudMultitenant, BeanInitiateInvoke {

    /**
     * Store of user-to-group map records; roleAdd, remove and init keep them in line with each
     * group's codeGroup.
     */
    @Inject
    private FirmMapGroupBO groupBO;

    @Inject
    private FirmAccountBO accountBO;

    /**
     * Dictionary whose GLOBAL_DEFAULT_GROUP entries hold comma-separated role lists; groupRoles
     * and rolesRegister read it, and init seeds it.
     */
    @ApplicationContext(context = "GlobalPairValue")
    @Inject
    private GlobalDictionaryBO globalBO;

    /**
     * Tells the base conversion that the acls field holds RolePairDTO elements; childrenConvertMap
     * hands this map back.
     */
    private static final Map<String, Class<?>> children = new HashMap<String, Class<?>>();

    static {
        children.put("acls", RolePairDTO.class);
    }

    @Inject
    protected FirmRoleGroupBO(@ContentContext(context = "CloudFirm") MagicContentBF mcbf) {
        super(mcbf, "icloudplatform-firm-rolegroup");
    }

    @Override
    public String add(final FirmRoleGroup o) throws WebOSBOException {
        final FirmRoleGroup group = loadByName(o.getPrefix(), o.getName());
        if (null != group) {
            group.setDescription(o.getDescription());
            group.setAcls(o.getAcls());
            super.update(group.getUuid(), group);
            return group.getUuid();
        }

        o.setCodeGroup(StringUUID.uniqueToken());
        return super.add(o);
    }

    /**
     * Does nothing when the dictionary has no roles for groupname. Otherwise it loads the group,
     * or builds a new system group under the firm's prefix, and adds one pair per role for
     * appName, skipping pairs already held as judged by RolePairDTO equality. Example: roles
     * "$firm_user,$sub_admin" give two pairs; a second call adds none. It then saves the group and
     * maps the user to it.
     */
    public void roleAdd(final FirmInformation firm, final String appName, final String username, final String groupname) {
        final List<String> list = groupRoles(groupname);
        if (!CollectionUtils.isEmpty(list)) {

            FirmRoleGroup group = loadByName(firm.getUriPrefix(), groupname);
            if (null == group) {
                group = new FirmRoleGroup();
                group.setDescription(groupname);
                group.setName(groupname);
                group.setSystem(true);
                group.setOrganId(firm.getOrganId());
                group.setPrefix(firm.getUriPrefix());
            }

            for (final String role : list) {
                final RolePairDTO dto = new RolePairDTO();
                dto.setAppname(appName);
                dto.setRole(role);
                // The description is set only after the contains check, so it plays no part in
                // that check.
                if (!group.getAcls().contains(dto)) {
                    dto.setDescription(role);
                    group.getAcls().add(dto);
                }
            }
            // Must run before the map is built: for a new group, add assigns the codeGroup that
            // the map copies next.
            add(group);

            final FirmMapGroup map = new FirmMapGroup();
            map.setGroup(groupname);
            map.setCodeGroup(group.getCodeGroup());
            map.setOrganId(firm.getOrganId());
            map.setPrefix(firm.getUriPrefix());
            // An empty or null username falls back to the firm's own username.
            map.setUsername(StringUtils.hasLength(username) ? username : firm.getUsername());
            groupBO.add(map);
        }
    }

    /**
     * Prefix plus name pick out one group; add relies on this for its upsert.
     */
    public FirmRoleGroup loadByName(final String prefix, final String name) {
        Query query = new QueryImpl();
        query = query.field("prefix").equal(prefix).field("name").equal(name);
        return super.load((QueryImpl) query);
    }

    public SearchDTO<FirmRoleGroup> query(final String prefix) {
        Query query = new QueryImpl();
        query = query.field("prefix").equal(prefix);
        return super.query((QueryImpl) query);
    }

    public int applicationCount(final String prefix, final String username) {
        final List<String> list = applicationList(prefix, username);
        return list.size();
    }

    public List<String> applicationList(final String prefix, final String username) {
        final List<String> list = new ArrayList<String>();
        Query query = new QueryImpl();
        // The group's prefix and the joined map's prefix must both match, and the map must name
        // this username.
        query = query.field("prefix").equal(prefix).field("org.prefix").equal(prefix).field("org.username").equal(username);

        // The lookup pairs the group's codeGroup with the map-group codeGroup and exposes the
        // matches as "org", which is what the org.* filters test.
        final SearchDTO<FirmRoleGroup> result = super.lookups((QueryImpl) query, new String[][] { { "icloudplatform-firm-mapgroup", "codeGroup", "codeGroup", "org" } });
        // Collects each distinct appname across all matched groups in first-seen order; a null or
        // empty result gives an empty list.
        if (null != result && result.getTotal() > 0) {
            for (final FirmRoleGroup item : result.getItems()) {
                for (final RolePairDTO app : item.getAcls()) {
                    if (!list.contains(app.getAppname())) {
                        list.add(app.getAppname());
                    }
                }
            }
        }

        return list;
    }

    public List<String> appByOrgId(final String organId) {
        // An empty username skips the username filter in the overload, so apps of every mapped
        // user in the organization count.
        return appByOrgId(organId, "");
    }

    public List<String> appByOrgId(final String organId, final String username) {
        final List<String> list = new ArrayList<String>();
        Query query = new QueryImpl();
        query = query.field("organId").equal(organId).field("org.organId").equal(organId);
        if (StringUtils.hasLength(username)) {
            query.field("org.username").equal(username);
        }

        final SearchDTO<FirmRoleGroup> result = super.lookups((QueryImpl) query, new String[][] { { "icloudplatform-firm-mapgroup", "codeGroup", "codeGroup", "org" } });
        if (null != result && result.getTotal() > 0) {
            for (final FirmRoleGroup item : result.getItems()) {
                for (final RolePairDTO app : item.getAcls()) {
                    if (!list.contains(app.getAppname())) {
                        list.add(app.getAppname());
                    }
                }
            }
        }
        return list;
    }

    /**
     * Uses the raw lookup because it needs the joined map entries themselves, not the group model.
     * Each "org" element is a BSON Document turned into FirmMapGroup, and each distinct non-empty
     * username is returned.
     */
    public List<String> memberByOrgId(final String organId, final String organName) {
        final List<String> list = new ArrayList<String>();
        Query query = new QueryImpl();
        query = query.field("organId").equal(organId).field("org.organId").equal(organId);

        final SearchResult result = super.rawLookups((QueryImpl) query, new String[][] { { "icloudplatform-firm-mapgroup", "codeGroup", "codeGroup", "org" } });
        if (null != result && result.getTotal() > 0) {
            final List<JSONDB> items = (List<JSONDB>) result.getItems();
            for (final JSONDB json : items) {
                final Object org = json.get("org");
                if (org != null) {
                    final List<Document> members = (ArrayList<Document>) org;
                    if (members != null && members.size() > 0) {
                        for (final Object member : members) {
                            // A document that fails to convert is logged and skipped, so one bad
                            // map does not end the listing.
                            try {
                                final FirmMapGroup map = JSONUtil.transfer((Document) member, FirmMapGroup.class);
                                if (StringUtils.hasLength(map.getUsername()) && !list.contains(map.getUsername())) {
                                    list.add(map.getUsername());
                                }
                            } catch (Throwable t) {
                                logger.warn("Transfer {} fail.", member);
                            }
                        }
                    }
                }
            }
        }
        return list;
    }

    /**
     * Collects the roles the user holds in the current application under the given prefix.
     *
     * @param username
     * @param prefix
     * @param loginSubscribe
     * @return
     */
    public List<String> getRolePrefix(final String username, final String prefix, final boolean loginSubscribe) {
        final List<String> list = new ArrayList<String>();
        final String appName = WebContext.INSTANCE.cache().getApplication();
        Query query = new QueryImpl();
        // Only groups holding a pair for the current application, under this prefix, with a map
        // for this user under the same prefix, come back.
        query = query.field("acls.appname").equal(appName).field("prefix").equal(prefix).field("org.prefix").equal(prefix).field("org.username").equal(username);

        final SearchDTO<FirmRoleGroup> result = super.lookups((QueryImpl) query, new String[][] { { "icloudplatform-firm-mapgroup", "codeGroup", "codeGroup", "org" } });
        // Any non-null result, even an empty one, ends with the community role added; only a null
        // result reaches the membership-restriction check.
        if (result != null) {
            logger.debug("query {} found {}", query, result.getItems());
            // account activation state, checked once per firm
            final Map<String, Boolean> activated = new HashMap<String, Boolean>();
            for (final FirmRoleGroup group : result.getItems()) {
                if (!activated.containsKey(group.getOrganId())) {
                    activated.put(group.getOrganId(), accountBO.accountActivated(group.getOrganId(), username));
                }

                if (activated.get(group.getOrganId())) {
                    for (final RolePairDTO dto : group.getAcls()) {
                        if (appName.equals(dto.getAppname())) {
                            // Pair roles are mapped through AclManager before the duplicate check,
                            // so two pairs that map to the same role add it once.
                            final String role = AclManager.INSTANCE.getRole(dto.getRole());
                            if (!list.contains(role)) {
                                list.add(role);
                            }
                        }
                    }
                }
            }

            String role = AclManager.INSTANCE.getRole("$community");
            if (!list.contains(role)) {
                list.add(role);
            }
        } else if (!OrganizationManager.INSTANCE.memberRestricted(prefix)) {
            list.add(AclManager.INSTANCE.getRole("$community"));
        }
        logger.debug("getRolePrefix {} found {}", username, list);
        return list;
    }

    /**
     * Splits the dictionary value on commas with no trimming. A missing or empty value gives a new
     * empty ArrayList; a found one gives a fixed-size list from Arrays.asList.
     */
    public List<String> groupRoles(final String groupname) {
        final PairValueModel value = globalBO.loadByName("GLOBAL_DEFAULT_GROUP", groupname);
        if (null != value && StringUtils.hasLength(value.getValue())) {
            final String[] roles = value.getValue().split(",");
            return Arrays.asList(roles);
        }
        return new ArrayList<String>();
    }

    /**
     * Appends each role not yet in the stored comma list, then saves. Example: "$firm_user" plus
     * [$firm_user, $sub_admin] becomes "$firm_user,$sub_admin". Nothing happens for empty roles or
     * an unknown groupname.
     */
    public void rolesRegister(final String groupname, final List<String> roles) {
        if (!CollectionUtils.isEmpty(roles)) {
            final PairValueModel value = globalBO.loadByName("GLOBAL_DEFAULT_GROUP", groupname);
            if (null != value) {
                final List<String> register = Arrays.asList(value.getValue().split(","));
                for (final String role : roles) {
                    if (!register.contains(role)) {
                        value.setValue(value.getValue() + "," + role);
                    }
                }
                globalBO.update(value);
            }
        }
    }

    /**
     * Same filter and lookup as getRolePrefix, cut down to whether any group matched.
     */
    public boolean matchedOrgPrefix(final String username, final String prefix) {
        final String appName = WebContext.INSTANCE.cache().getApplication();
        final Query query = new QueryImpl().field("acls.appname").equal(appName).field("prefix").equal(prefix).field("org.prefix").equal(prefix).field("org.username").equal(username);

        final SearchDTO<FirmRoleGroup> result = super.lookups((QueryImpl) query, new String[][] { { "icloudplatform-firm-mapgroup", "codeGroup", "codeGroup", "org" } });

        if (null != result && result.getTotal() > 0) {
            return true;
        } else {
            return false;
        }
    }

    @ActionDependAnnotation(type = "firmReplaceOrganId")
    public void replaceOrganId(final String organId, final String newOrganId) throws WebOSBOException {
        final Query query = new QueryImpl().field("organId").equal(organId);
        final Update update = new UpdateImpl().set("organId", newOrganId);
        super.update((UpdateImpl) update, (QueryImpl) query);
    }

    @ActionDependAnnotation(type = "firmRemoveOrganId")
    public void removeOrganId(final String organId) throws WebOSBOException {
        Query query = new QueryImpl();
        query = query.field("organId").equal(organId);
        super.remove((QueryImpl) query);
    }

    /**
     * Pulls every acls pair whose appname equals application from all groups under prefix; the
     * groups stay even if their acls end up empty.
     */
    public void removeApplication(final String prefix, final String application) throws WebOSBOException {
        final Query query = new QueryImpl().field("prefix").equal(prefix);
        final Update update = new UpdateImpl().removeAll("acls.appname", application);
        super.update((UpdateImpl) update, (QueryImpl) query);
    }

    /**
     * Map records go first by codeGroup, then the group by uuid, so no map is left pointing at a
     * deleted group's code.
     */
    public void remove(final FirmRoleGroup group) throws WebOSBOException {
        groupBO.removeByCode(group.getCodeGroup());
        super.remove(group.getUuid());
    }

    @Override
    public void init() {
        // The compound indexes follow the query shapes used here: prefix,name for loadByName and
        // prefix,acls.appname for getRolePrefix and matchedOrgPrefix.
        ensureIndex("codeGroup");
        ensureIndex("organId");
        ensureIndex("organId,codeGroup");

        ensureIndex("prefix");
        ensureIndex("prefix,name");
        ensureIndex("prefix,codeGroup");

        ensureIndex("prefix,acls.appname");
        ensureIndex("prefix,codeGroup,acls.appname");
        ensureIndex("prefix,name,acls.appname");

        // give groups without a code one, and propagate it to their mapped members
        final Query query = new QueryImpl().field("codeGroup").doesNotExist();
        final SearchDTO<FirmRoleGroup> find = super.query((QueryImpl) query);
        if (null != find && find.getTotal() > 0) {
            for (final FirmRoleGroup role : find.getItems()) {
                role.setCodeGroup(StringUUID.uniqueToken());
                super.update(role.getUuid(), role);

                // Maps are matched by prefix and group name because they have no codeGroup yet.
                // The group is updated first, so the token written to its maps is the one just
                // stored.
                final Query map = new QueryImpl().field("prefix").equal(role.getPrefix()).field("group").equal(role.getName());
                final Update update = new UpdateImpl().set("codeGroup", role.getCodeGroup());
                groupBO.update((UpdateImpl) update, (QueryImpl) map);
            }
        }

        // Seeds only when absent, so later edits to these role lists survive restarts; roleAdd
        // reads them through groupRoles.
        if (!globalBO.dictExists("SubFirm Rights", "GLOBAL_DEFAULT_GROUP")) {
            final PairValueModel value = new PairValueModel();
            value.setReference("GLOBAL_DEFAULT_GROUP");
            value.setName("SubFirm Rights");
            value.setValue("$firm_user,$sub_admin");
            globalBO.add(value);
        }

        if (!globalBO.dictExists("UserFirm Rights", "GLOBAL_DEFAULT_GROUP")) {
            final PairValueModel value = new PairValueModel();
            value.setReference("GLOBAL_DEFAULT_GROUP");
            value.setName("UserFirm Rights");
            value.setValue("$firm_user");
            globalBO.add(value);
        }
    }

    @Override
    protected Class<FirmRoleGroup> getClassConvetor() {
        return FirmRoleGroup.class;
    }

    @Override
    protected Map<String, Class<?>> childrenConvertMap() {
        return children;
    }
}
