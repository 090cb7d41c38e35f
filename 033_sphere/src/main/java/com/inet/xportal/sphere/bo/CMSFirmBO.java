/*
 * Stores site firms, each a record in "cms-design-firm" with a prefix, an owner, an enabled flag
 * and a list of application/theme entries, and answers prefix, URI and role questions about them
 * for the multitenant layer. Adding or removing a firm also updates member records in CMSMemberBO,
 * custom pages in PagePluginCustomBO and dynamic keys in CMSPluginDynamicBO, so those stores
 * follow the firm. Visibility queries join firms to "cms-design-member" by prefix under the alias
 * "ref" and then filter on the joined member's activation and identity. init creates indexes,
 * migrates records that lack the application list and creates dynamic keys for firms that have
 * none.
 */
package com.inet.xportal.sphere.bo;

import com.inet.xportal.module.web.api.MngmFactoryManager;
import com.inet.xportal.module.web.model.FirmInformation;
import com.inet.xportal.nosql.web.bf.MagicContentBF;
import com.inet.xportal.nosql.web.bo.MagicContentBO;
import com.inet.xportal.nosql.web.bo.PagePluginCustomBO;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.sphere.cache.SitePublishManager;
import com.inet.xportal.sphere.data.ServiceDTO;
import com.inet.xportal.sphere.data.StatusType;
import com.inet.xportal.sphere.model.CMSFirm;
import com.inet.xportal.sphere.model.CMSMember;
import com.inet.xportal.sphere.model.CMSSite;
import com.inet.xportal.sphere.utils.CMSDeployUtil;
import com.inet.xportal.sphere.utils.PageBuilder;
import com.inet.xportal.sphere.utils.ZipModule;
import com.inet.xportal.web.annotation.MultitenantAnnotation;
import com.inet.xportal.web.cache.AclManager;
import com.inet.xportal.web.cache.CloudAASService;
import com.inet.xportal.web.cache.OrganizationManager;
import com.inet.xportal.web.context.ContentContext;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.BeanInitiateInvoke;
import com.inet.xportal.web.interfaces.FirmPrefixVerification;
import com.inet.xportal.web.interfaces.UriRestriction;
import com.inet.xportal.web.security.CloudMultitenant;
import com.inet.xportal.xdb.data.SearchResult;
import com.inet.xportal.xdb.persistence.JSONDB;
import com.inet.xportal.xdb.query.Criteria;
import com.inet.xportal.xdb.query.Query;
import com.inet.xportal.xdb.query.Update;
import com.inet.xportal.xdb.query.impl.QueryImpl;
import com.inet.xportal.xdb.query.impl.UpdateImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import net.sf.json.JSONObject;

import org.apache.shiro.util.CollectionUtils;
import org.apache.shiro.util.StringUtils;
import org.bson.Document;
import org.bson.types.ObjectId;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Named("CMSDesignFirmBO")
@MultitenantAnnotation
public class CMSFirmBO extends MagicContentBO<CMSFirm> implements FirmPrefixVerification, UriRestriction, CloudMultitenant, BeanInitiateInvoke {

    private static final Logger logger = LoggerFactory.getLogger(CMSFirmBO.class);
    /**
     * Member records are matched to firms by prefix; add, removeByPrefix, removeByTheme and
     * changeStatusByTheme change them together with the firm.
     */
    @Inject
    private CMSMemberBO memberBO;

    @Inject
    private PagePluginCustomBO customBO;

    @Inject
    private CMSPluginDynamicBO dynamicBO;

    /**
     * Maps the nested "application" field to ServiceDTO; childrenConvertMap returns this one
     * static map for every instance.
     */
    private static final Map<String, Class<?>> children;

    static {
        children = new HashMap<>();
        children.put("application", ServiceDTO.class);
    }

    @Inject
    protected CMSFirmBO(@ContentContext(context = "CloudSphere") MagicContentBF magicContentBF) {
        super(magicContentBF, "cms-design-firm");
    }

    public CMSMemberBO getCMSMemberBO(){
        return memberBO;
    }

    /**
     * Falls back to building a firm from a published site package only when no record exists for
     * the prefix; if the fallback does not apply, null is returned.
     */
    public CMSFirm getBiz(final String site) {
        CMSFirm firm = loadByPrefix(site);
        if (firm == null) {
            // && binds tighter than ||, so the rule is: the site is a local context, or
            // marketplace mode is on and the site is among the published sites.
            if (WebContext.INSTANCE.cache().localContext(site) || CMSDeployUtil.marketplace() && SitePublishManager.INSTANCE.sites().contains(site)) {
                firm = ZipModule.sitePublishBuilder(site);
            }
        }
        return firm;
    }

    /**
     * Works as an idempotent add by prefix: if a firm with the prefix already exists, its uuid is
     * returned and no member or key is created. The firm's application list is iterated without a
     * null check, so it must be non-null.
     */
    public String add(CMSFirm firm, String userId, String fullname) {
        CMSFirm firmObj = loadByPrefix(firm.getPrefix());
        if (firmObj != null) {
            return firmObj.getUuid();
        }

        // A member record for userId is created only when none exists for the prefix yet; it is
        // activated exactly when the firm is enabled.
        if (!memberBO.existedPrefix(firm.getPrefix())) {
            CMSMember cmsMember = new CMSMember();
            cmsMember.setPrefix(firm.getPrefix());
            cmsMember.setMember(userId);
            cmsMember.setFullname(fullname);
            cmsMember.setActivated(firm.isEnabled());
            memberBO.add(cmsMember);
        }
        String id = super.add(firm);
        List<ServiceDTO> list = firm.getApplication();
        // Each application/theme entry gets its dynamic keys initialized under the firm's prefix.
        for (ServiceDTO dto : list) {
            dynamicBO.initFirmKeys(dto.getApplication(), firm.getPrefix(), dto.getTheme());
        }

        return id;
    }

    /**
     * Search firm which is owned by owner.
     *
     * @param owner owner
     * @return firm list
     * @throws WebOSBOException the content service exception
     */
    public SearchDTO<CMSFirm> firmOfOwner(String owner) throws WebOSBOException {
        // Passing -1 for both offset and limit turns paging off, so every firm of the owner is
        // returned.
        return firmOfOwner(owner, -1, -1);
    }

    /**
     * Search firm which is owned by owner.
     *
     * @param owner  owner
     * @param offset >= 0 is available otherwise unavailable
     * @param limit  > 0 is available otherwise unavailable
     * @return firm list
     * @throws WebOSBOException the content service exception
     */
    public SearchDTO<CMSFirm> firmOfOwner(String owner, int offset, int limit) throws WebOSBOException {
        Query query = (Query) new QueryImpl().field("owner").equal(owner);
        // Offset 0 is applied but limit 0 is not; for example, offset 0 and limit 0 return all
        // matches from the start.
        if (offset >= 0) {
            query.offset(offset);
        }
        if (limit > 0) {
            query.limit(limit);
        }
        return super.query((QueryImpl) query);
    }


    /**
     * Search valid firm of member.
     *
     * @param member member
     * @return firm list
     * @throws WebOSBOException the content service exception
     */
    public SearchDTO<CMSFirm> firmOfMember(String member) throws WebOSBOException {
        return firmOfMember(member, -1, -1);
    }

    /**
     * Search valid firm of member.
     *
     * @param member member
     * @param offset >= 0 is available otherwise unavailable
     * @param limit  > 0 is available otherwise unavailable
     * @return firm list
     * @throws WebOSBOException the content service exception
     */
    public SearchDTO<CMSFirm> firmOfMember(String member, int offset, int limit) throws WebOSBOException {
        // A firm qualifies only if it is enabled and the joined member record is activated and
        // belongs to the given member.
        Query query = (Query) new QueryImpl().field("enabled").equal(true);
        query = (Query) query.field("ref.activated").equal(true);
        query = (Query) query.field("ref.member").equal(member);
        if (offset >= 0) {
            query.offset(offset);
        }
        if (limit > 0) {
            query.limit(limit);
        }

        // Joins "cms-design-member" on prefix and exposes the matches as "ref", which the ref.*
        // conditions above refer to.
        return super.lookups((QueryImpl) query, "cms-design-member", new String[][]{{"prefix", "prefix", "ref"}});
    }

    /**
     * Test if it is owner of an enabled firm
     *
     * @param prefix firm prefix
     * @param owner  owner
     * @return true if it is otherwise false
     */
    public boolean owner(String prefix, String owner) throws WebOSBOException {
        Query query = (Query) new QueryImpl().field("enabled").equal(true);
        query = (Query) query.field("prefix").equal(prefix);
        query = (Query) query.field("owner").equal(owner);
        // Disabled firms are ignored, so the owner of a disabled firm gets false.
        return super.count((QueryImpl) query) > 0;
    }

    /**
     * load model
     *
     * @param firm name
     * @param member member
     * @return model
     * @throws WebOSBOException the content service exception
     */
    public CMSFirm loadByName(String firm, String member) throws WebOSBOException {
        Query query = (Query) new QueryImpl().field("prefix").equal(firm);

        // Visibility is resolved in two steps: firmVisible collects the ids of enabled firms with
        // an activated member for this prefix, and the firm is then loaded by those ids; the
        // result is null when none are visible.
        List<ObjectId> list = firmVisible((Query<JSONDB>) query, member);
        if (CollectionUtils.isEmpty(list)) return null;
        query = (Query) new QueryImpl().field("_id").in(list);
        return (CMSFirm) super.load((QueryImpl) query);
    }

    /**
     * load by prefix
     *
     * @param prefix firm prefix
     * @return model
     * @throws WebOSBOException the web server business object exception
     */
    public CMSFirm loadByPrefix(String prefix) throws WebOSBOException {
        // Has no enabled filter, so disabled firms are returned as well.
        Query query = (Query) new QueryImpl().field("prefix").equal(prefix);
        return (CMSFirm) super.load((QueryImpl) query);
    }

    /**
     * exists
     *
     * @param prefix firm prefix
     * @return true if a firm with this prefix exists
     * @throws WebOSBOException the web server business object exception
     */
    public boolean exists(String prefix) throws WebOSBOException {
        Query query = (Query) new QueryImpl().field("prefix").equal(prefix);
        // Counts firms whatever their enabled state; verification and uriDenied rely on this.
        return super.count((QueryImpl) query) > 0;
    }


    /**
     * load model
     *
     * @param owner owner
     * @param firm name
     * @return model
     * @throws WebOSBOException the content service exception
     */
    public CMSFirm loadPrefixOwner(String owner, String firm) throws WebOSBOException {
        Query query = (Query) new QueryImpl().field("owner").equal(owner);
        query = (Query) query.field("prefix").equal(firm);
        return (CMSFirm) super.load((QueryImpl) query);
    }

    /**
     * remove instance with its members, custom pages and dynamic keys
     *
     * @param owner    owner
     * @param prefix   name
     */
    public void removeByPrefix(String owner, String prefix) throws WebOSBOException {
        Query query = (Query) new QueryImpl().field("owner").equal(owner);
        query = (Query) query.field("prefix").equal(prefix);
        // Nothing is removed unless this owner owns a firm with this prefix; the dependents
        // (members, SphereTilesContext pages, dynamic keys) go first and the firm record last.
        if (super.count((QueryImpl) query) > 0) {
            memberBO.removeByPrefix(prefix);

            customBO.removeByPrefix("SphereTilesContext", owner, prefix);

            dynamicBO.removeByFirm(prefix);

            super.remove((QueryImpl) query);
        }
    }

    public void removeByTheme(String themeName) throws WebOSBOException {
        // Selects firms that have an application entry with this theme; the distinct prefixes are
        // then used to clear their members and dynamic keys.
        Query query = (Query) new QueryImpl().field("application.theme").equal(themeName);
        List<String> list = super.distinct("prefix", (QueryImpl) query);
        // When no firm uses the theme, nothing is removed, including the custom pages of that
        // theme.
        if (!CollectionUtils.isEmpty(list)) {
            memberBO.removeByPrefix(list);

            customBO.removeByTheme("SphereTilesContext", themeName);

            dynamicBO.removeByFirm(list, themeName);

            super.remove((QueryImpl) query);
        }
    }

    public void changeStatusByTheme(final CMSSite site, final boolean enabled) throws WebOSBOException {
        Query query = (Query) new QueryImpl().field("application.theme").equal(site.getThemeName());
        List<String> list = super.distinct("prefix", (QueryImpl) query);
        // Member status follows the firms only when some firm uses the theme, but the firm update
        // below runs regardless.
        if (!CollectionUtils.isEmpty(list)) {
            memberBO.changeStatusByPrefix(list, enabled);
        }

        String index = CMSDeployUtil.getPageIndex(site.getPageIndex());

        Update update = new UpdateImpl().set("enabled", enabled);
        // The page index of the application entries is written only when CMSDeployUtil derives a
        // non-empty index from the site's page index; otherwise only the enabled flag changes.
        if (StringUtils.hasLength(index)) {
            update.set(UpdateImpl.normalize("application.pageIndex"), index);
            logger.debug("changeStatusByTheme {} index {}", JSONObject.fromObject(site), index);
        }
        super.update((UpdateImpl)update, (QueryImpl) query);
    }

    public List<String> themeApplication(final String application) throws WebOSBOException {
        Query query = (Query) new QueryImpl().field("enabled").equal(true);
        // Matches the application either as an entry's main application or as its other
        // application, so one theme can serve several applications.
        appBuilder(query, application);
        return super.distinct("application.theme", (QueryImpl) query);
    }

    public Map<String, Boolean> themeByOwner(final String member, final String prefix, final String application) throws WebOSBOException {
        // The map works as a set of theme names; it stays empty when the member does not own a
        // firm with this prefix, and an empty application means every entry counts.
        Map<String, Boolean> map = new HashMap<>();
        CMSFirm firm = loadPrefixOwner(member, prefix);
        if (firm != null) {
            for (ServiceDTO dto : firm.getApplication()) {
                if (StringUtils.hasLength(application) && !application.equals(dto.getApplication())) {
                    continue;
                }
                map.put(dto.getTheme(), true);
            }
        }
        return map;
    }

    public CMSFirm themeApplication(final String application, final String prefix) throws WebOSBOException {
        Query query = (Query) new QueryImpl().field("enabled").equal(true);
        query = (Query) query.field("prefix").equal(prefix);

        // Returns null unless an enabled firm with this prefix offers the application as its main
        // or other application.
        appBuilder(query, application);

        return (CMSFirm) super.load((QueryImpl) query);
    }

    /**
     * theme can be used for multiplex applcation.
     * @param query original query
     * @param application the resource position of extended application
     */
    private void appBuilder(Query<JSONDB> query, final String application) {
        // Changes the given query in place by ANDing (application.application = app OR
        // application.otherapp = app) onto its existing conditions.
        query.and(query.or((Criteria) query.criteria("application.application").equal(application),
                (Criteria) query.criteria("application.otherapp").equal(application)));
    }

    public SearchDTO<CMSSite> queryByApplication(final String application, final String region) throws WebOSBOException {
        // Turns the themes that enabled firms use for this application into published sites with
        // those themes, excluding the site named region.
        List<String> list = themeApplication(application);
        if (!CollectionUtils.isEmpty(list)) {
            Query query = (Query) new QueryImpl().field("themeName").in(list);
            query = (Query) query.field("status").equal(StatusType.PUBLISHED.name());
            query = (Query) query.field("name").notEqual(region);
            return ((CMSSiteBO) WebContext.INSTANCE.cache().getBean(CMSSiteBO.class)).query((QueryImpl) query);
        }
        // Returns null rather than an empty result when no enabled firm offers the application.
        return null;
    }

    protected List<ObjectId> firmVisible(Query<JSONDB> query, String member) {
        // These field calls add the enabled and ref.activated conditions to the passed query,
        // which is later given to rawLookups, and group the result by _id so that a firm with
        // several member records appears once.
        Query query1 = (Query) ((Query) query.field("enabled").equal(true)).field("ref.activated").equal(true);
        query1.group("_id");
        // With an empty member, any activated member makes the firm visible.
        if (StringUtils.hasLength(member)) {
            query.field("ref.member").equal(member);
        }
        SearchResult list = super.rawLookups((QueryImpl) query, new String[][]{{"cms-design-member", "prefix", "prefix", "ref"}});
        List<ObjectId> olist = new ArrayList<>();
        if (list != null && list.getTotal() > 0) {
            for (JSONDB obj : (List<JSONDB>) list.getItems()) {
                // After grouping, each result's _id is a document holding the firm's original _id,
                // so the ObjectId is read from inside it.
                olist.add(((Document)(obj.get("_id"))).getObjectId("_id"));
            }

        }
        return olist;
    }

    public List<String> firmThemes(final String prefix) {
        Query query = (Query) new QueryImpl().field("enabled").equal(true);
        query = (Query) query.field("prefix").equal(prefix);
        // Only an enabled firm counts; a missing or disabled firm yields an empty list.
        CMSFirm firm = (CMSFirm) super.load((QueryImpl) query);

        List<String> list = new ArrayList<>();
        if (firm != null && !CollectionUtils.isEmpty(firm.getApplication())) {
            for (ServiceDTO dto : firm.getApplication()) {
                // Keeps the first appearance of each theme; entries blog/a, shop/a and blog/b give
                // [a, b].
                if (!list.contains(dto.getTheme())) {
                    list.add(dto.getTheme());
                }
            }
        }

        return list;
    }

    /**
     * This method should permit '/', '/doc/home.html',
     * 'style/blog.css' and so on.
     *
     * @param prefix need not to verify it because of being verify by {@link #verification(String, String)}.
     * @param uri url segment by slash
     * @return true if the uri is denied otherwise false
     */
    public boolean uriDenied(final String prefix, final String uri) {

        // An empty uri or prefix is never denied.
        if (StringUtils.hasLength(uri) && StringUtils.hasLength(prefix)) {
            // For a local context, the URI is denied when no theme section is configured; if a
            // firm exists for the current web context, it is denied only when no theme name is
            // configured; otherwise it is allowed.
            if (WebContext.INSTANCE.cache().localContext(prefix)) {
                if (CMSDeployUtil.themeSection() == null) {
                    return true;
                }
                if (exists(WebContext.INSTANCE.cache().getWebContext())) {
                    return !StringUtils.hasLength(CMSDeployUtil.themeName());
                }
                return false;
            } else {
                // A published site is allowed only in marketplace mode and denied otherwise,
                // without looking at the uri.
                if (SitePublishManager.INSTANCE.sites().contains(prefix)) {
                    logger.debug("Site {} is published and supported marketplace {}", prefix,  CMSDeployUtil.marketplace());
                    return !CMSDeployUtil.marketplace();
                }

                // In Java, "/".split("/") yields an empty array, so the root URI is allowed here.
                String[] list = uri.split("/");
                if (list.length <= 0) {
                    return false;
                }

                // Picks the first non-empty segment among the first two: "/doc/home.html" splits
                // into ["", "doc", "home.html"] and gives "doc", while "style/blog.css" gives
                // "style".
                String lastUri = "";
                if (StringUtils.hasLength(list[0])) {
                    lastUri = list[0];
                } else if (list.length > 1) {
                    lastUri = list[1];
                }

                // A first segment that names a system widget is always allowed.
                if (StringUtils.hasLength(lastUri) && ((CMSPackageBO) WebContext.INSTANCE.cache().getBean(CMSPackageBO.class)).systemWidget(lastUri)) {
                    return false;
                }

                // Otherwise the URI is allowed only if it matches one of the firm's themes; a firm
                // with no themes, or no enabled firm, means denied.
                List<String> themes = firmThemes(prefix);

                if (!CollectionUtils.isEmpty(themes)) {
                    for (String theme : themes) {
                        if (PageBuilder.uriMatched(theme, uri)) {
                            return false;
                        }
                    }
                }
                return  true;
            }
        }
        return false;
    }

    @Override
    public boolean verification(final String prefix, final String uri) {
        // A prefix is valid if it is a published site, has an organization id, or has a firm
        // record in any enabled state; the database count runs only when the first two checks
        // fail.
        return SitePublishManager.INSTANCE.sites().contains(prefix) || 
                StringUtils.hasLength(OrganizationManager.INSTANCE.getOrganId(prefix)) || exists(prefix);
    }

    @Override
    public List<String> getRolePrefix(String member, String prefix, boolean base) {
        List<String> list;
        // For published sites, the role service's base roles are returned as they are, with no CMS
        // or sub-firm roles added.
        if (SitePublishManager.INSTANCE.sites().contains(prefix)) {
            return CloudAASService.INSTANCE.cache().getCaasService().getRoleService().baseRoles(prefix, member, base);
        } else {
            CMSMember cmsMember = memberBO.loadMember(prefix, member);
            if (cmsMember != null) {
                logger.debug("This is cms user!");
                list = CloudAASService.INSTANCE.cache().getCaasService().getRoleService().baseRoles(prefix, member, base);
                // A null result from the role service is replaced by an empty list so the roles
                // below can be added.
                if (list == null) {
                    list = new ArrayList<>();
                }
                // Extra roles come in a fixed order: $sub_admin when applicable, then the member's
                // own roles mapped through AclManager, then $community; a role already in the list
                // is not added twice.
                addSubFirmRoles(member, prefix, list);
                if (!CollectionUtils.isEmpty(cmsMember.getRoles())) {
                    for (String role : cmsMember.getRoles()) {
                        role = AclManager.INSTANCE.getRole(role);
                        if (!list.contains(role)) {
                            list.add(role);
                        }
                    }
                }
                String role = AclManager.INSTANCE.getRole("$community");
                if (!list.contains(role)) {
                    list.add(role);
                }
            } else {
                logger.debug("This is subfirm user!");
                // A user with no CMS member record gets only $sub_admin, or an empty list when
                // they are not an organization contact.
                list = new ArrayList<>();
                addSubFirmRoles(member, prefix, list);
            }
        }
        return list;
    }

    private void addSubFirmRoles(String member, String prefix, List<String> list) {
        logger.debug("addSubFirmRoles of {} user with {} prefix", member, prefix);
        // Adds the mapped $sub_admin role to the caller's list in place when the member is the
        // contact of an organization with a non-empty organ id for this prefix.
        final FirmInformation information = MngmFactoryManager.INSTANCE.service().orgByContact(null, prefix, member);
        logger.debug("Load firm information: {}", information);
        if(information != null && StringUtils.hasLength(information.getOrganId())){
            String role = AclManager.INSTANCE.getRole("$sub_admin");
            if (!list.contains(role)) {
                list.add(role);
            }
        }
    }

    @Override
    public void init() {
        // The compound indexes match the query shapes used here: prefix/enabled/application,
        // enabled/theme/application and prefix/owner/enabled.
        ensureIndex("prefix");
        ensureIndex("prefix,enabled");
        ensureIndex("prefix,enabled,application.application");
        ensureIndex("prefix,enabled,application.otherapp");
        ensureIndex("enabled,application.theme,application.application");
        ensureIndex("enabled,application.theme,application.otherapp");
        ensureIndex("application.theme");
        ensureIndex("application");
        ensureIndex("owner");
        ensureIndex("prefix,owner");
        ensureIndex("prefix,owner,enabled");

        // migrate firms stored without the "application" list
        Query query = (Query) new QueryImpl().field("application").doesNotExist();
        // Each old record gets a single entry: the application is the first item of its legacy
        // "applications" list, or the deployment default when that list is missing or empty, and
        // the top-level theme and pageIndex are copied in; for example,
        // {"applications":["x","y"],"theme":"t"} becomes one entry x/t, and y is dropped.
        SearchResult list = super.rawQuery((QueryImpl) query);
        if (list != null && list.getTotal() > 0) {
            for (JSONDB obj : (List<JSONDB>) list.getItems()) {
                ServiceDTO dto = new ServiceDTO();
                if (obj.containsKey("applications")) {
                    ArrayList alist = (ArrayList) obj.get("applications");
                    if (CollectionUtils.isEmpty(alist)) {
                        dto.setApplication(CMSDeployUtil.application());
                    } else {
                        dto.setApplication((String) alist.get(0));
                    }
                } else {
                    dto.setApplication(CMSDeployUtil.application());
                }
                if (obj.containsKey("theme")) {
                    dto.setTheme(obj.getString("theme"));
                }
                if (obj.containsKey("pageIndex")) {
                    dto.setPageIndex(obj.getString("pageIndex"));
                }
                CMSFirm firm = convert(obj);
                if (firm.getApplication() == null) {
                    firm.setApplication(new ArrayList<ServiceDTO>());
                }
                firm.getApplication().add(dto);
                // A record without a uuid is converted but not saved.
                if (StringUtils.hasLength(firm.getUuid())) {
                    super.update(firm.getUuid(), firm);
                }
            }
        }

        // initialize dynamic keys for firms that have none yet
        query = (Query) new QueryImpl().field("ref").sizeEq(0);
        // Joins "cms-plugin-dynamic" records to each firm by its prefix and their firm field under
        // "ref"; the size-zero condition keeps the firms with no joined record, and their
        // application entries then get their keys.
        list = super.rawLookups((QueryImpl) query,  new String[][]{{"cms-plugin-dynamic", "prefix", "firm", "ref"}});
        if (list != null && list.getTotal() > 0) {
            for (JSONDB obj : (List<JSONDB>) list.getItems()) {
                CMSFirm firm = convert(obj);
                if (!CollectionUtils.isEmpty(firm.getApplication())) {
                    for (ServiceDTO dto : firm.getApplication()) {
                        dynamicBO.initFirmKeys(dto.getApplication(), firm.getPrefix(), dto.getTheme());
                    }
                }
            }
        }
    }

    @Override
    protected Map<String, Class<?>> childrenConvertMap() {
        return children;
    }
    
    @Override
    protected Class<CMSFirm> getClassConvetor() {
        return CMSFirm.class;
    }
}
