/*
 * Persists CMS news items and menu pages in the "cms-item" store inherited from MagicContentBO and
 * moves them through drafting, review, publishing, top placement and removal. Almost every reader
 * builds a QueryImpl from firm, language, status and the menuID value, where "---" marks items
 * placed in no menu, and hands it to the inherited query, load, count or distinct. Publishing
 * paths funnel into updatePublished, which stamps approval and open-graph data, saves the whole
 * model and then calls cacheClear. cacheClear evicts this node's cached lists by firm prefix and
 * broadcasts a ContextReloadMessage that receiving nodes apply in broadcast. Activity and task
 * notifications go out through other beans, and their failures are logged rather than thrown.
 */
package com.inet.xportal.cms.web.bo;

import com.inet.xportal.cloud.bo.ActivityNotifyBO;
import com.inet.xportal.cloud.message.ContextReloadMessage;
import com.inet.xportal.cms.web.config.CMSConfigManager;
import com.inet.xportal.cms.web.data.NodeAttribute;
import com.inet.xportal.cms.web.data.PinDTO;
import com.inet.xportal.cms.web.data.RatingDTO;
import com.inet.xportal.cms.web.data.ReferenceDTO;
import com.inet.xportal.cms.web.message.CMSTaskMessage;
import com.inet.xportal.cms.web.model.CMSItemModel;
import com.inet.xportal.cms.web.model.CMSWorkflowNode;
import com.inet.xportal.cms.web.util.AnalyticsUtil;
import com.inet.xportal.cms.web.util.ApplicationUtils;
import com.inet.xportal.cms.web.util.AssetUtils;
import com.inet.xportal.cms.web.util.CMSItemUtils;
import com.inet.xportal.common.utils.ListUtils;
import com.inet.xportal.common.utils.OpenGraphUtil;
import com.inet.xportal.nosql.web.annotation.DataSecurity;
import com.inet.xportal.nosql.web.bf.MagicContentBF;
import com.inet.xportal.nosql.web.bo.MagicContentBO;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.sphere.annotation.AssetReaderAnnotation;
import com.inet.xportal.sphere.model.CMSFirm;
import com.inet.xportal.sphere.provider.DynamicAssetReader;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.bo.PushGlobalEventBO;
import com.inet.xportal.web.cache.OrganizationManager;
import com.inet.xportal.web.cache.WebContentManager;
import com.inet.xportal.web.cluster.ClusterMessage;
import com.inet.xportal.web.cluster.MessageBroadcaster;
import com.inet.xportal.web.context.ContentContext;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.data.ViolationDTO;
import com.inet.xportal.web.deployer.ConfigureLoader;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.BeanInitiateInvoke;
import com.inet.xportal.web.interfaces.BroadcastInvoke;
import com.inet.xportal.web.message.GlobalEventMessage;
import com.inet.xportal.web.owasp.TrippleDesManager;
import com.inet.xportal.web.util.SecurityUtil;
import com.inet.xportal.web.util.XParamUtils;
import com.inet.xportal.xdb.business.BaseDBStore;
import com.inet.xportal.xdb.data.SearchResult;
import com.inet.xportal.xdb.persistence.JSONDB;
import com.inet.xportal.xdb.query.CriteriaContainer;
import com.inet.xportal.xdb.query.GroupOperator;
import com.inet.xportal.xdb.query.Query;
import com.inet.xportal.xdb.query.impl.QueryImpl;
import com.inet.xportal.xdb.query.impl.UpdateImpl;
import com.mongodb.BasicDBList;
import com.mongodb.BasicDBObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.inject.Inject;
import javax.inject.Named;

import net.sf.json.JSONObject;

import org.apache.shiro.util.CollectionUtils;
import org.apache.shiro.util.StringUtils;
import org.bson.Document;
import org.bson.types.ObjectId;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Business object for CMS news items.
 */
@Named("CMSItemBO")
@DataSecurity(firm = "firm",
        owner = "writercode",
        category = "CMS News")
@AssetReaderAnnotation(
        types = {"newCMS"})
public class CMSItemBO extends
        MagicContentBO<CMSItemModel>
        implements BeanInitiateInvoke, BroadcastInvoke, DynamicAssetReader {

    private static final Logger logger = LoggerFactory.getLogger(CMSItemBO.class);

    // Embedded array fields and the DTO type each element is converted to; childrenConvertMap
    // hands this shared static map to the base store so "references", "points" and "pinBy"
    // elements come back as ReferenceDTO, RatingDTO and PinDTO objects.
    static Map<String, Class<?>> childrenConvert = new HashMap<>();

    static {
        childrenConvert.put("references", ReferenceDTO.class);
        childrenConvert.put("points", RatingDTO.class);
        childrenConvert.put("pinBy", PinDTO.class);
    }

    // Source of every status code compared in this class (created, publish, internal, workflow)
    // and of the viewOwner switch; status strings are never hard-coded here, so changing the
    // configured codes changes which items each query matches.
    @Inject
    private CMSConfigManager configManager;

    // Binds the business object to the "cms-item" store name and the facade injected for the
    // CMSContext content context; all inherited load, query, update and count calls work against
    // that store.
    @Inject
    public CMSItemBO(@ContentContext(context = "CMSContext") MagicContentBF bf) {
        super(bf, "cms-item");
    }

    public CMSConfigManager getConfigure() {
        return configManager;
    }

    // Turns string ids into ObjectIds and fetches them through query, passing site in the firm
    // slot, so an item is returned when it is published or its firm equals site; light mode keeps
    // the message body. The hits are keyed by uuid and handed with the requested id list to
    // ListUtils.orderList. An empty or null id list, or a query with no hits, yields null instead
    // of an empty result.
    @Override
    public Object assetBuilder(CMSFirm owner, String site, List<String> uuids, String language) {
        if (!CollectionUtils.isEmpty(uuids)) {
            final List<ObjectId> queryUuid = new ArrayList<>();
            uuids.forEach((uuid) -> {
                queryUuid.add(BaseDBStore.getId(uuid));
            });
            final SearchDTO sDto = query(site, true, queryUuid);
            if (sDto != null && sDto.getTotal() > 0) {
                final Map<String, Object> idMapping = new HashMap<>();
                ((List<CMSItemModel>) sDto.getItems()).forEach((model) -> {
                    // Keyed by uuid string so orderList can look each requested id up in the map.
                    idMapping.put(model.getUuid(), model);
                });
                return ListUtils.orderList(uuids, idMapping);
            }
        }
        return null;
    }

    // Fills defaults before the insert: a blank status becomes the configured created code, a
    // blank page URL is built by AssetUtils, and a blank menuID becomes "---". A menuID other than
    // "---" replaces the status with the menu id, so a page added with menuID "about" is stored
    // with status "about". After super.add returns the new id, updatePublished runs with finalize
    // true, which saves the model a second time and clears caches; publish time and approver are
    // stamped only if the status already equals the publish code.
    @Override
    public String add(CMSItemModel model) throws WebOSBOException {
        if (!StringUtils.hasLength(model.getStatus())) {
            model.setStatus(configManager.created());
        }
        if (!StringUtils.hasLength(model.getPageUrl())) {
            model.setPageUrl(AssetUtils.pageURLBuilder(model));
        }
        if (!StringUtils.hasLength(model.getMenuID())) {
            model.setMenuID("---");
        } else if (!"---".equals(model.getMenuID())) {
            model.setStatus(model.getMenuID());
        }
        // The id must be on the model before updatePublished, since that method saves by uuid and
        // cacheClear evicts and broadcasts by it.
        model.setUuid(super.add(model));
        updatePublished(model);

        return model.getUuid();
    }

    // Asks the social service to delete the activity for this item by filling the action's request
    // params and running "socialactivitydelete". Violations are snapshotted first; if the call
    // throws, the list is reset to the snapshot so a failed delete leaves no new errors on the
    // action. On success anything the service added stays. A null model does nothing.
    @SuppressWarnings("unchecked")
    public void notifyRemove(CMSItemModel model, AbstractBaseAction action) {
        if (model != null) {
            final List<ViolationDTO> orgViolation = new ArrayList<ViolationDTO>(action.getViolation());
            try {
                action.getRequestParams().put("application", action.getApplication());
                action.getRequestParams().put("contextID", model.getUuid());
                // Same code notifyUpdate sends as "social-code", which is what lets the delete
                // address the activity that the update created.
                action.getRequestParams().put("codeshared", builderSocialCode(model));
                action.serviceExecute("socialactivitydelete", false);
            } catch (Exception exp) {
                action.getViolation().clear();
                action.getViolation().addAll(orgViolation);
            }
        }
    }

    // Finds the workflow node whose code equals the item's current status and turns its
    // attributes' user codes into a single collaboration-task message pushed through
    // PushGlobalEventBO. Nothing is sent when no node matches or no attribute has a user code. Any
    // exception, including a failed lookup, is logged and swallowed, so callers never see a task
    // failure.
    public void notifyTask(CMSItemModel model, AbstractBaseAction action, Map<String, Object> xParams) throws WebOSBOException {
        try {
            final String wfCode = model.getStatus();
            final CMSWorkflowNode authNode = WebContext.INSTANCE.cache().getBean(CMSWorkflowNodeBO.class).loadByCode(model.getSite(), model.getFirm(), wfCode);
            logger.debug("found wfNode {} with code {}", authNode, wfCode);
            if (authNode != null) {
                final List<String> usercodes = new ArrayList<>();
                authNode.getAttribute().forEach((NodeAttribute attr) -> {
                    if (StringUtils.hasLength(attr.getUsercode())) {
                        // Keeps first-seen order while dropping repeats; attributes for u1, u2, u1
                        // give the list [u1, u2].
                        if (usercodes.indexOf(attr.getUsercode()) < 0) {
                            usercodes.add(attr.getUsercode());
                        }
                    }
                });
                logger.debug("found processors {}", usercodes);
                if (!CollectionUtils.isEmpty(usercodes)) {
                    final CMSTaskMessage message = new CMSTaskMessage();
                    message.setOrgCode(OrganizationManager.INSTANCE.getOrganId(model.getFirm()));
                    message.setApplication(action.getApplication());
                    message.setCreatorUname(SecurityUtil.getPrincipal());
                    message.setCreatorName(SecurityUtil.getAlias());
                    message.setName(model.getSubject());
                    message.setAssignedDate(System.currentTimeMillis());
                    // List.toString gives "[u1, u2]", so stripping the brackets yields "u1, u2" as
                    // the assignee string.
                    message.setAssigneeUname(usercodes.toString()
                            .replace("[", "")
                            .replace("]", ""));

                    // Desktop link: the redirect path for "CMSTasks" followed by site, firm,
                    // organId and item as plain parameters; the identical string is built for the
                    // mobile link below.
                    message.setPath(ApplicationUtils
                            .redirectToPath(model.getSite(), "{prefix}", "CMSTasks") + "?"
                            + "site=" + model.getSite() + "&"
                            + "firm=" + model.getFirm() + "&"
                            + "organId=" + message.getOrgCode() + "&"
                            + "item=" + model.getUuid());

                    message.setMpath(ApplicationUtils
                            .redirectToPath(model.getSite(), "{prefix}", "CMSTasks") + "?"
                            + "site=" + model.getSite() + "&"
                            + "firm=" + model.getFirm() + "&"
                            + "organId=" + message.getOrgCode() + "&"
                            + "item=" + model.getUuid());
                    final Map<String, String> params = new HashMap<>();
                    params.put("application", action.getApplication());
                    params.put("site", model.getSite());
                    params.put("firm", model.getFirm());
                    params.put("organId", message.getOrgCode());
                    params.put("item", model.getUuid());

                    // The same values plus application, encrypted by queryStringSecured when the
                    // cipher succeeds.
                    message.setQueryStr(queryStringSecured(params));
                    logger.debug("GlobalMessage {} is sending ......");
                    // Serialised with JSONObject.fromObject and tagged with the receiving message
                    // class name, so the receiving side can rebuild the task from its fields.
                    WebContext.INSTANCE.cache().getBean(PushGlobalEventBO.class).message(new GlobalEventMessage("com.inet.calista.collatask.message.CreateTaskMessage", JSONObject.fromObject(message)));
                }
            }
        } catch (Exception exp) {
            // Logged only; the method completes normally.
            logger.error("notify task fail {}", exp);
        }
    }

    // Joins the entries as key=value pairs separated by "&" in HashMap iteration order, e.g.
    // "site=s1&item=42" (order not fixed), then encrypts the result with the TrippleDesManager
    // secure cipher. If encryption throws anything, including an Error, the plain string is
    // returned instead; an empty map yields "" without trying to encrypt.
    private String queryStringSecured(Map<String, String> params) {
        final StringBuilder queryBuilder = new StringBuilder("");
        String sepa = "";
        for (String key : params.keySet()) {
            queryBuilder.append(sepa).append(String.format("%s=%s", key, params.get(key)));
            sepa = "&";
        }
        if (StringUtils.hasLength(queryBuilder.toString())) {
            try {
                return TrippleDesManager.INSTANCE.secure().encrypt(null, queryBuilder.toString());
            } catch (Throwable thr) {
                // fall back to the plain query string
            }
        }
        return queryBuilder.toString();
    }

    // Builds "site-firm-uuid" and returns its String.hashCode as decimal text, which can be
    // negative and start with "-". String.hashCode is fixed by the Java specification, so every
    // node, and both notifyUpdate and notifyRemove, derive the same code for the same item;
    // distinct items can still share a code.
    private String builderSocialCode(CMSItemModel model) {
        return String.format("%s-%s-%s", model.getSite(), model.getFirm(), model.getUuid()).hashCode() + "";
    }

    // Sends an update activity for the item to the whole organisation of its firm, the
    // organisation id being the only receiver. Link templates come from four configured path keys,
    // and the text falls back from messageSrt to message to subject, the first non-empty one
    // winning. Every Throwable is caught and logged as a warning, so a failed push never reaches
    // the caller.
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void notifyUpdate(CMSItemModel model, String application) throws WebOSBOException {
        try {
            final String orgid = OrganizationManager.INSTANCE.getOrganId(model.getFirm());
            final List<String> member = new ArrayList<>();
            member.add(orgid);
            logger.debug("receivers is {} in organ {}", member, orgid);

            final Map<String, String> ubuilder = new HashMap<>();
            ubuilder.put("shortcutURL", ApplicationUtils.redirectToPath(model.getSite(), "{prefix}", "CMS_NOTIFY_SHORTCUT_URL"));
            ubuilder.put("redirectURL", ApplicationUtils.redirectToPath(model.getSite(), "{prefix}", "CMS_NOTIFY_REDIRECT_URL"));
            ubuilder.put("mshortcutURL", ApplicationUtils.redirectToPath(model.getSite(), "{prefix}", "CMS_NOTIFY_MSHORTCUT_URL"));
            ubuilder.put("mredirectURL", ApplicationUtils.redirectToPath(model.getSite(), "{prefix}", "CMS_NOTIFY_MREDIRECT_URL"));
            logger.debug("urls builder {}", ubuilder);
            String content = model.getMessageSrt();
            if (!StringUtils.hasLength(content)) {
                content = model.getMessage();
            }
            if (!StringUtils.hasLength(content)) {
                content = model.getSubject();
            }
            final Map<String, String> xParams = new HashMap<>();
            xParams.put("site", model.getSite());
            xParams.put("firm", model.getFirm());
            xParams.put("item", model.getUuid());
            xParams.put("social-subject", content);
            // top stores -1 for the firm's top item, so only that item is announced as PINNEWS;
            // position 0 or above gives LOCALNEWS.
            if (model.getPosition() < 0) {
                xParams.put("social-type", "PINNEWS");
            } else {
                xParams.put("social-type", "LOCALNEWS");
            }
            xParams.put("social-orgid", orgid);
            xParams.put("social-code", builderSocialCode(model));
            WebContext.INSTANCE.cache().getBean(ActivityNotifyBO.class).notifyUpdate(model.getSite(),
                    model.getUuid(),
                    application,
                    model.getWritercode(),
                    model.getWritername(),
                    model.getSubject(),
                    member,
                    ubuilder, xParams);
            logger.debug("site " + model.getSite() + " & firm {} notify update cmsItem {}", model.getFirm(), model.getUuid());
        } catch (Throwable exp) {
            logger.warn("push notify is fail! {}", exp);
        }
    }

    // Loads by id through the base load with no firm check; an unknown id gives null and the
    // overload below ignores it.
    public void commentUpdate(String itemID, int comment) throws WebOSBOException {
        commentUpdate(super.load(itemID), comment);
    }

    // Adds the delta to the stored count, so passing -1 undoes one comment, and saves the whole
    // model back.
    public void commentUpdate(CMSItemModel model, int comment) throws WebOSBOException {
        if (model != null) {
            model.setComment(model.getComment() + comment);
            super.update(model.getUuid(), model);
        }
    }

    // Copies every menu page of firm (menuID other than "---") into dfirm: each loaded model gets
    // an empty uuid and the new firm and is passed to super.add, so the loaded models are modified
    // in memory. Status, language and menuID are copied unchanged. Nothing happens when the source
    // firm has no menu pages.
    public void menuCopy(String firm, String dfirm) throws WebOSBOException {
        QueryImpl query = new QueryImpl();
        query.field("menuID").notEqual("---");
        query.field("firm").equal(firm);
        final SearchDTO sDto = query(query);
        if (sDto != null && sDto.getTotal() > 0) {
            ((List<CMSItemModel>) sDto.getItems()).forEach((model) -> {
                model.setUuid("");
                model.setFirm(dfirm);
                super.add(model);
            });
        }
    }

    /**
     * Find model by ID which is published or belongs to the given firm.
     *
     * @param uuid
     * @param site
     * @param firm
     * @return
     * @throws WebOSBOException
     */
    public CMSItemModel loadByFirm(final String uuid, String site, String firm) throws WebOSBOException {
        // Visibility rule from publishUUIDQuery: with firm "A", a draft of firm "A" or a published
        // item of any firm is returned, but a draft of firm "B" gives null. site is not used in
        // the query.
        QueryImpl query = new QueryImpl();
        query.field("_id").equal(BaseDBStore.getId(uuid));
        publishUUIDQuery(query, firm);
        return super.load(query);
    }

    /**
     * Find model by ID, restricted to the given writer code when the
     * configuration limits viewing to the owner.
     *
     * @param uuid
     * @param site
     * @param firm
     * @param uname
     * @return
     * @throws WebOSBOException
     */
    public CMSItemModel loadByAuthor(final String uuid, String site, String firm, String uname) throws WebOSBOException {
        // Same rule as loadByFirm; when viewOwner is on, the item must also have writercode equal
        // to uname, so another writer's item gives null even when it is published.
        QueryImpl query = new QueryImpl();
        query.field("_id").equal(BaseDBStore.getId(uuid));

        publishUUIDQuery(query, firm);
        if (getConfigure().viewOwner()) {
            query.field("writercode").equal(uname);
        }

        return super.load(query);
    }

    // Bulk-renames the writer code on the firm's items that carried oldAlias; writername and
    // authorCode are left untouched. Either alias blank means no update at all.
    public void resetAliasByAuthor(String firm, String oldAlias, String newAlias) throws WebOSBOException {
        if (StringUtils.hasLength(oldAlias) && StringUtils.hasLength(newAlias)) {
            QueryImpl query = new QueryImpl();
            query.field("firm").equal(firm);
            query.field("writercode").equal(oldAlias);

            super.update((UpdateImpl) new UpdateImpl().set("writercode", newAlias), query);
        }
    }

    /**
     * Find model for review task by id.
     *
     * @param uuid
     * @param site
     * @param firm
     * @return
     * @throws WebOSBOException
     */
    public CMSItemModel loadByReview(final String uuid, String site, String firm) throws WebOSBOException {
        // Same filter as loadByFirm and load(uuid, site, firm); site is not part of the query.
        QueryImpl query = new QueryImpl();
        query.field("_id").equal(BaseDBStore.getId(uuid));
        publishUUIDQuery(query, firm);
        return load(query);
    }

    // Stricter review lookup: the item must be in exactly this workflow status, belong to the
    // firm, be outside menus and be in the given language. A non-empty categories collection also
    // requires at least one shared category; null or empty skips that filter.
    public CMSItemModel loadByReview(final String uuid, String site, String firm, String lang, String wfNode, Collection<String> categories) throws WebOSBOException {
        QueryImpl query = new QueryImpl();
        query.field("_id").equal(BaseDBStore.getId(uuid));
        query.field("status").equal(wfNode);
        query.field("firm").equal(firm);
        query.field("menuID").equal("---");
        query.field("language").equal(lang);
        if (!CollectionUtils.isEmpty(categories)) {
            query.field("categories").in(new ArrayList<>(categories));
        }
        return load(query);
    }

    /**
     * Find model by CMS and ID.
     *
     * @param uuid
     * @param site
     * @param firm
     * @return
     * @throws WebOSBOException
     */
    public CMSItemModel load(final String uuid, String site, String firm) throws WebOSBOException {
        // Returns the item if it is published or belongs to firm; a blank firm narrows it to
        // published items only.
        QueryImpl query = new QueryImpl();
        query.field("_id").equal(BaseDBStore.getId(uuid));
        publishUUIDQuery(query, firm);
        return super.load(query);
    }

    /**
     * Find model by id and given status.
     *
     * @param uuid
     * @param site
     * @param firm
     * @param status
     * @return
     * @throws WebOSBOException
     */
    public CMSItemModel load(final String uuid, String site, String firm, String status) throws WebOSBOException {
        // Wraps the single status in a list for the list overload.
        List<String> statuses = new ArrayList<>();
        statuses.add(status);
        return load(uuid, site, firm, statuses);
    }

    /**
     * Find model by id within the given statuses.
     *
     * @param uuid
     * @param site
     * @param firm
     * @param statuses
     * @return
     * @throws WebOSBOException
     */
    public CMSItemModel load(final String uuid, String site, String firm, List<String> statuses) throws WebOSBOException {
        // Unlike publishUUIDQuery, a blank firm here drops the firm filter entirely, so any firm's
        // item with a matching status is returned.
        QueryImpl query = new QueryImpl();
        query.field("_id").equal(BaseDBStore.getId(uuid));
        query.field("status").in(statuses);
        if (StringUtils.hasLength(firm)) {
            query.field("firm").equal(firm);
        }
        return super.load(query);
    }

    // organ takes the firm slot of the visibility rule, so a published item of any firm or any
    // item of organ is found.
    public CMSItemModel loadPublished(final String uuid, String site, String organ) throws WebOSBOException {
        QueryImpl query = new QueryImpl();
        query.field("_id").equal(BaseDBStore.getId(uuid));
        publishUUIDQuery(query, organ);
        return super.load(query);
    }

    // owner is compared with menuID, so only the page attached to that menu id is matched, within
    // the usual visibility rule.
    public CMSItemModel loadByOwner(final String uuid, String site, String firm, String owner) throws WebOSBOException {
        QueryImpl query = new QueryImpl();
        query.field("_id").equal(BaseDBStore.getId(uuid));
        query.field("menuID").equal(owner);
        publishUUIDQuery(query, firm);
        return super.load(query);
    }

    // Batch form of loadByOwner: every id is converted to an ObjectId and matched with in; hits
    // must carry menuID equal to owner and pass the visibility rule.
    public SearchDTO<CMSItemModel> queryByOwner(List<String> uuids, String site, String firm, String owner) throws WebOSBOException {
        QueryImpl query = new QueryImpl();
        List<ObjectId> nUuid = new ArrayList<>();
        uuids.forEach((uuid) -> {
            nUuid.add(BaseDBStore.getId(uuid));
        });
        query.field("_id").in(nUuid);
        query.field("menuID").equal(owner);
        publishUUIDQuery(query, firm);
        return super.query(query);
    }

    // First page for the menu id in the given language; firm is only added when non-empty, so a
    // blank firm searches all firms. No status filter applies.
    public CMSItemModel loadByMenu(String site, String firm, String lang, String menuID) throws WebOSBOException {
        QueryImpl query = new QueryImpl();
        query.field("menuID").equal(menuID);
        query.field("language").equal(lang);
        if (StringUtils.hasLength(firm)) {
            query.field("firm").equal(firm);
        }
        return super.load(query);
    }

    // Any menu page (menuID not "---") with this id that passes the visibility rule.
    public CMSItemModel loadByMenu(final String uuid, String site, String firm) throws WebOSBOException {
        QueryImpl query = new QueryImpl();
        query.field("_id").equal(BaseDBStore.getId(uuid));
        query.field("menuID").notEqual("---");
        publishUUIDQuery(query, firm);
        return super.load(query);
    }

    // Pages for several menu ids at once, in one language and firm, without status filter or
    // paging.
    public SearchDTO<CMSItemModel> loadByMenu(String site, String firm, String lang, List<String> menus) throws WebOSBOException {
        QueryImpl query = new QueryImpl();
        query.field("menuID").in(menus);
        query.field("language").equal(lang);
        query.field("firm").equal(firm);
        return super.query(query);
    }

    // pageUrl lookup inside a firm, ignoring status and language; a single item is returned even
    // when several share the URL.
    public CMSItemModel loadByUrl(String site, String firm, String url) throws WebOSBOException {
        QueryImpl query = new QueryImpl();
        query.field("firm").equal(firm);
        query.field("pageUrl").equal(url);
        return super.load(query);
    }

    // Offset 0 and limit 0 reach queryByMenu, which sets no limit when limit is 0.
    public SearchDTO<CMSItemModel> queryByMenuCategory(String site, String firm, String lang, String category) throws WebOSBOException {
        return queryByMenu(site, firm, lang, "", category, 0, 0);
    }

    public SearchDTO<CMSItemModel> queryByMenuGroup(String site, String firm, String lang, String group) throws WebOSBOException {
        return queryByMenu(site, firm, lang, group, "", 0, 0);
    }

    // Lists menu pages in ascending position order, fetching only the listed summary fields, since
    // retrievedFields with true selects rather than excludes. category may hold several codes
    // separated by commas: "news,events" matches pages in either category. Offset is applied
    // whenever it is 0 or more; a limit only when it is positive.
    public SearchDTO<CMSItemModel> queryByMenu(String site, String firm, String lang, String group, String category, final int offset, int limit) throws WebOSBOException {
        QueryImpl query = new QueryImpl();
        query.field("menuID").notEqual("---");
        query.field("language").equal(lang);
        query.field("firm").equal(firm);
        query.order("position");
        query.retrievedFields(true, "menuID", "pageUrl", "subject", "categories", "brief", "writername", "image", "vtype", "published", "position");
        if (StringUtils.hasLength(group)) {
            query.field("group").equal(group);
        }

        if (StringUtils.hasLength(category)) {
            query.field("categories").in(CollectionUtils.asList(category.split(",")));
        }

        if (offset >= 0) {
            query.offset(offset);
        }

        if (limit > 0) {
            query.limit(limit);
        }

        return super.query(query);
    }

    // Whole menu listing with no group, category or paging.
    public SearchDTO<CMSItemModel> queryByMenu(String site, String firm, String lang) throws WebOSBOException {
        return queryByMenu(site, firm, lang, "", "", 0, 0);
    }

    // This overload takes lang before firm and forwards them into queryByMenu's firm, lang order.
    public SearchDTO<CMSItemModel> queryByMenu(String site, String lang, String firm, final int offset, int limit) throws WebOSBOException {
        return queryByMenu(site, firm, lang, "", "", offset, limit);
    }

    // Distinct category codes used by the firm's menu pages in one language.
    public List<String> queryCategoryByMenu(String site, String firm, String lang) throws WebOSBOException {
        QueryImpl query = new QueryImpl();
        query.field("menuID").notEqual("---");
        query.field("language").equal(lang);
        query.field("firm").equal(firm);
        return super.distinct("categories", query);
    }

    // Distinct group values over the same set of pages as queryCategoryByMenu.
    public List<String> queryGroupByMenu(String site, String firm, String lang) throws WebOSBOException {
        QueryImpl query = new QueryImpl();
        query.field("menuID").notEqual("---");
        query.field("language").equal(lang);
        query.field("firm").equal(firm);
        return super.distinct("group", query);
    }

    /**
     * Remove model by given id within the given firm. Nothing happens when no
     * such model exists.
     *
     * @param site
     * @param firm
     * @param id
     * @throws WebOSBOException
     */
    public void remove(String site, String firm, String id) throws WebOSBOException {
        // Loading with the firm first means an id from another firm, or an unknown id, yields null
        // and remove(null) does nothing.
        QueryImpl query = new QueryImpl();
        query.field("firm").equal(firm);
        query.field("_id").equal(BaseDBStore.getId(id));
        final CMSItemModel model = super.load(query);
        remove(model);
    }

    // Deletes by uuid, then uses the status still held on the in-memory model: only a published
    // item triggers a cache clear and, when the analytics data lake is off, removal of its
    // CMSAnalyticsBO rows.
    public void remove(final CMSItemModel model) throws WebOSBOException {
        if (model != null) {
            super.remove(model.getUuid());
            if (configManager.publish().equals(model.getStatus())) {
                cacheClear(model);
            }
            if (!ConfigureLoader.INSTANCE.getAnalytics().dataLake()) {
                if (configManager.publish().equals(model.getStatus())) {
                    WebContext.INSTANCE.cache().getBean(CMSAnalyticsBO.class).removeByItemID(model.getUuid());
                }
            }
        }
    }

    /**
     * Updated status of the item written by the given alias. If the status is
     * the published status then the method will call a published method.
     *
     * @param uuid
     * @param site
     * @param firm
     * @param status
     * @param alias
     * @throws WebOSBOException
     */
    public void reviewUpdateStatus(final String uuid, String site, String firm, String status, String alias) throws WebOSBOException {
        // Writes the new status and review time only on an item of the firm written by alias. When
        // the status equals the publish code, ignoring case, the item is reloaded through
        // published(uuid, site, firm) so the publish stamping, save and cache clear run on the
        // stored model.
        QueryImpl query = new QueryImpl();
        query.field("_id").equal(BaseDBStore.getId(uuid));
        query.field("firm").equal(firm);
        query.field("writercode").equal(alias);
        super.update((UpdateImpl) new UpdateImpl().set("status", status).set("lastreviewed", System.currentTimeMillis()), query);
        if (configManager.publish().equalsIgnoreCase(status)) {
            published(uuid, site, firm);
        }
    }

    /**
     * Updated status and commit message only. If the status is the published
     * status then the method will call a published method.
     *
     * @param uuid
     * @param site
     * @param firm
     * @param status new status
     * @param hotnews position
     * @param reviewNotes
     * @throws WebOSBOException
     */
    public void updateWithNote(final String uuid, String site, String firm, String status, String hotnews, String reviewNotes) throws WebOSBOException {
        // hotnews is a position string: "3" sets hotnews true and position 3, and
        // XParamUtils.getInteger is given 0 as its fallback. Blank hotnews or reviewNotes leave
        // the stored values as they are. A publish status, compared ignoring case, then runs the
        // full publish path.
        QueryImpl query = new QueryImpl();
        query.field("_id").equal(BaseDBStore.getId(uuid));
        query.field("firm").equal(firm);

        UpdateImpl update = new UpdateImpl();
        update.set("status", status);
        update.set("lastreviewed", System.currentTimeMillis());
        if (StringUtils.hasLength(hotnews)) {
            update.set("hotnews", true);
            update.set("position", XParamUtils.getInteger(hotnews, 0));
        }
        if (StringUtils.hasLength(reviewNotes)) {
            update.set("reviewNotes", reviewNotes);
        }
        super.update(update, query);
        if (configManager.publish().equalsIgnoreCase(status)) {
            published(uuid, site, firm);
        }
    }

    /**
     * Updated status, commit message and price rate. If the status is the
     * published status then the method will call a published method.
     *
     * @param uuid
     * @param site
     * @param firm
     * @param status
     * @param hotnews
     * @param reviewNotes
     * @param pricerate
     * @throws WebOSBOException
     */
    public void updateWithNote(final String uuid, String site, String firm, String status, String hotnews, String reviewNotes, String pricerate) throws WebOSBOException {
        // Same as the six-argument updateWithNote, plus pricerate stored as the given string when
        // non-empty.
        QueryImpl query = new QueryImpl();
        query.field("_id").equal(BaseDBStore.getId(uuid));
        query.field("firm").equal(firm);

        UpdateImpl update = new UpdateImpl();
        update.set("status", status);
        update.set("lastreviewed", System.currentTimeMillis());
        if (StringUtils.hasLength(hotnews)) {
            update.set("hotnews", true);
            update.set("position", XParamUtils.getInteger(hotnews, 0));
        }
        if (StringUtils.hasLength(reviewNotes)) {
            update.set("reviewNotes", reviewNotes);
        }

        if (StringUtils.hasLength(pricerate)) {
            update.set("pricerate", pricerate);
        }
        super.update(update, query);
        if (configManager.publish().equalsIgnoreCase(status)) {
            published(uuid, site, firm);
        }
    }

    // Reloads with the firm-or-published rule and publishes with finalize true and internal false;
    // an id not visible to firm gives null and nothing happens.
    public void published(String uuid, String site, String firm) throws WebOSBOException {
        published(load(uuid, site, firm));
    }

    // Reloads and hands both flags on; see the model overload for how they interact.
    public void published(String uuid, String site, String firm, boolean finalize, boolean internal) throws WebOSBOException {
        published(load(uuid, site, firm), finalize, internal);
    }

    // Default publish: final status, not internal.
    public void published(CMSItemModel item) throws WebOSBOException {
        published(item, true, false);
    }

    // finalize records the current status as previous and sets the publish code; internal does the
    // same with the internal code. With both flags set, internal runs second, so a draft ends with
    // status internal and previousStatus equal to the publish code. With neither flag the status
    // is left alone and updatePublished then does nothing. A null item is ignored.
    public void published(CMSItemModel item, boolean finalize, boolean internal) throws WebOSBOException {
        if (item != null) {
            if (finalize) {
                item.setPreviousStatus(item.getStatus());
                item.setStatus(configManager.publish());
            }
            if (internal) {
                item.setPreviousStatus(item.getStatus());
                item.setStatus(configManager.internal());
            }
            updatePublished(item, finalize, internal);
        }
    }

    // Used by add; finalize true means the model is saved and caches cleared whatever its status.
    public void updatePublished(CMSItemModel item) throws WebOSBOException {
        updatePublished(item, true, false);
    }

    // Runs only when finalize or internal is true. A published item gets its first publish time,
    // kept on later re-publishes because only 0 is replaced, and the current principal as
    // approver; an internal item copies the internal code into its internal field. Review time and
    // open-graph image are refreshed, fee-table items report to CMSInvoiceReportBO, and the whole
    // model is saved before caches are cleared so later reloads read the saved state.
    public void updatePublished(CMSItemModel item, boolean finalize, boolean internal) throws WebOSBOException {
        if (finalize || internal) {
            if (configManager.publish().equals(item.getStatus())) {
                if (item.getPublished() == 0) {
                    item.setPublished(System.currentTimeMillis());
                }
                item.setApprovalCode(SecurityUtil.getPrincipal());
                item.setApprovalName(SecurityUtil.getAlias());
            }
            if (configManager.internal().equals(item.getStatus())) {
                item.setInternal(configManager.internal());
            }
            item.setLastreviewed(System.currentTimeMillis());

            if (StringUtils.hasLength(item.getImage())) {
                item.setOpenGraphImg(item.getImage());
            } else {
                // Without an explicit image the open-graph image is picked by OpenGraphUtil from
                // the message and subject.
                item.setOpenGraphImg(OpenGraphUtil.matchedImage(item.getMessage(), item.getSubject()));
            }
            if (StringUtils.hasLength(item.getFeeTableCode())) {
                if (!StringUtils.hasLength(item.getApprovalCode())) {
                    item.setApprovalCode(SecurityUtil.getPrincipal());
                    item.setApprovalName(SecurityUtil.getAlias());
                }

                // Author defaults: no author name means the writer is the author, firm included;
                // an author name without a firm gets the fixed "CLOUD-MNGM" firm code.
                if (!StringUtils.hasLength(item.getAuthorName())) {
                    item.setAuthorName(item.getWritername());
                    item.setAuthorCode(item.getWritercode());
                    item.setAuthorFirm(item.getFirm());
                } else if (!StringUtils.hasLength(item.getAuthorFirm())) {
                    item.setAuthorFirm("CLOUD-MNGM");
                }

                // Called after the author and approval fields are settled so the report receives
                // them; published may still be 0 when the status is not the publish code.
                WebContext.INSTANCE.cache().getBean(CMSInvoiceReportBO.class).paymentUpdate(
                        item.getFirm(),
                        item.getUuid(),
                        item.getLanguage(),
                        item.getPublished(),
                        item.getFeeTableCode(),
                        item.getAuthorFirm(),
                        item.getAuthorCode(),
                        item.getAuthorName()
                );
            }
            super.update(item.getUuid(), item);
            cacheClear(item);
        }
    }

    // Takes an item off publication: cached lists are cleared if it was published, the firm's
    // current top item is moved back, and the status returns to previousStatus, or the created
    // code when none was kept. Publish time, hotnews, internal and position are reset and the
    // model is saved; when the data lake is off its analytics rows are removed whatever the old
    // status was.
    public void retrieve(CMSItemModel item, final AbstractBaseAction action) throws WebOSBOException {
        if (item != null) {
            if (configManager.publish().equals(item.getStatus())) {
                cacheClear(item);
            }
            // updated=true makes top only demote the item holding -1 in the firm and never promote
            // this one; if this item held -1, the save below still overwrites its position with 0.
            top(item, true, action);
            if (StringUtils.hasLength(item.getPreviousStatus())) {
                item.setStatus(item.getPreviousStatus());
            } else {
                item.setStatus(configManager.created());
            }
            // Cleared so a later retrieve falls back to the created code instead of reusing this
            // status.
            item.setPreviousStatus("");
            item.setLastreviewed(System.currentTimeMillis());
            item.setHotnews(false);
            item.setPublished(0);
            item.setInternal("");
            item.setPosition(0);

            super.update(item.getUuid(), item);
            if (!ConfigureLoader.INSTANCE.getAnalytics().dataLake()) {
                WebContext.INSTANCE.cache().getBean(CMSAnalyticsBO.class).removeByItemID(item.getUuid());
            }
        }
    }

    // onlyPin=true removes the pin if present; false adds it if absent, so pinning twice or
    // unpinning an unpinned item leaves the list unchanged and skips the save. Membership depends
    // on PinDTO equality.
    public void pin(CMSItemModel model, PinDTO object, boolean onlyPin) throws WebOSBOException {
        if (model != null && object != null) {
            if (onlyPin) {
                if (model.getPinBy().contains(object)) {
                    model.getPinBy().remove(object);
                    super.update(model.getUuid(), model);
                }
            } else {
                if (CollectionUtils.isEmpty(model.getPinBy()) || !model.getPinBy().contains(object)) {
                    model.getPinBy().add(object);
                    super.update(model.getUuid(), model);
                }
            }
        }
    }

    // Moves an item to the firm's top slot, position -1. It first finds the largest position in
    // the firm with a MongoDB aggregation ($match on firm, $group by firm taking $max of
    // position), falling back to 0. Items at -1 in the firm are then set to that maximum, and
    // unless updated is true this item is set to -1. Example: positions 2, 5 and -1 give 5, so the
    // old top item moves to 5 and the new one to -1. Internal items are re-announced so their
    // activity type switches between PINNEWS and LOCALNEWS.
    public void top(CMSItemModel item, boolean updated, final AbstractBaseAction action) throws WebOSBOException {
        if (item != null) {
            int posMax = 0;
            try {
                final BasicDBObject match = new BasicDBObject();
                match.append("firm", new BasicDBObject("$eq", item.getFirm()));

                final BasicDBObject fields = new BasicDBObject();
                final BasicDBObject groupby = new BasicDBObject();
                groupby.append("firm", "$firm");

                fields.put("_id", groupby);
                fields.put("position", new BasicDBObject("$max", "$position"));

                final BasicDBList pipeline = new BasicDBList();
                pipeline.add(new BasicDBObject("$match", match));
                pipeline.add(new BasicDBObject("$group", fields));

                final QueryImpl<JSONDB> query = new QueryImpl<>();
                query.pipeline(pipeline);
                final SearchResult sData = super.rawQuery(query);
                if (sData != null && sData.getTotal() > 0) {
                    // The single $group row carries the maximum under "position".
                    posMax = ((JSONDB) sData.getItems().get(0)).getInteger("position");
                }
            } catch (Throwable thr) {
                // posMax stays 0, so a demoted top item moves to position 0.
                logger.warn("found max position fail.");
            }
            logger.debug("posMax is {}", posMax);
            final QueryImpl updates = new QueryImpl();
            updates.field("firm").equal(item.getFirm());
            updates.field("position").equal(-1);
            // One current top item is loaded for re-notification; the position update below is
            // applied with the same query.
            final CMSItemModel oldModel = super.load(updates);
            // Notification happens before the stored update, using the in-memory position posMax
            // so notifyUpdate reports LOCALNEWS.
            if (oldModel != null && getConfigure().internal().equals(oldModel.getStatus())) {
                notifyRemove(oldModel, action);
                oldModel.setPosition(posMax);
                notifyUpdate(oldModel, action.getApplication());
            }
            // move the current top item back to the max position
            final UpdateImpl update = new UpdateImpl();
            update.set("position", posMax);
            super.update(update, updates);

            // update internal news to top position
            final QueryImpl query = new QueryImpl();
            query.field("firm").equal(item.getFirm());
            query.field("_id").equal(BaseDBStore.getId(item.getUuid()));
            final CMSItemModel newModel = super.load(query);
            // updated=true is the demote-only mode used by retrieve.
            if (updated == false) {
                if (newModel != null && getConfigure().internal().equals(newModel.getStatus())) {
                    notifyRemove(newModel, action);
                    // Position -1 on the in-memory copy makes notifyUpdate report PINNEWS.
                    newModel.setPosition(-1);
                    notifyUpdate(newModel, action.getApplication());
                }
                final UpdateImpl updateTop = new UpdateImpl();
                updateTop.set("position", -1);
                super.update(updateTop, query);
            }
        }
    }

    // Returns the item to the created status and zeroes the publish time with a field update;
    // previousStatus, hotnews, position and caches are not touched.
    public void canceled(String uuid, String site, String firm) throws WebOSBOException {
        QueryImpl query = new QueryImpl();
        query.field("_id").equal(BaseDBStore.getId(uuid));
        query.field("firm").equal(firm);
        super.update((UpdateImpl) new UpdateImpl().set("status", configManager.created())
                .set("lastreviewed", System.currentTimeMillis())
                .set("published", 0), query);
    }

    // A writer's own drafts: created status, outside menus, newest first, with references, message
    // and points left out, since false excludes the listed fields. The category is matched by
    // equality, which on an array field matches items whose categories include it. Offset applies
    // only when above 0, limit only when positive.
    public SearchDTO<CMSItemModel> queryItemQueue(String alias, String site, String firm, String lang, String category, int offset, int limit) throws WebOSBOException {
        QueryImpl query = new QueryImpl();
        query.field("firm").equal(firm);
        query.field("language").equal(lang);
        query.field("status").equal(configManager.created());
        query.field("writercode").equal(alias);
        query.field("menuID").equal("---");
        query.retrievedFields(false, "references", "message", "points");
        query.order("-created");
        if (StringUtils.hasLength(category)) {
            query.field("categories").equal(category);
        }
        if (offset > 0) {
            query.offset(offset);
        }
        if (limit > 0) {
            query.limit(limit);
        }
        return super.query(query);
    }

    // Unpaged form of the draft queue with the same filters and order.
    public SearchDTO<CMSItemModel> queryItemQueue(String alias, String site, String firm, String lang, String category) throws WebOSBOException {
        QueryImpl query = new QueryImpl();
        query.field("firm").equal(firm);
        query.field("language").equal(lang);
        query.field("status").equal(configManager.created());
        query.field("writercode").equal(alias);
        query.field("menuID").equal("---");
        query.retrievedFields(false, "references", "message", "points");
        query.order("-created");
        if (StringUtils.hasLength(category)) {
            query.field("categories").equal(category);
        }
        return super.query(query);
    }

    // Same listing with no subject filter.
    public SearchDTO<CMSItemModel> queryByStatus(String site, String firm, String lang, List<String> status, Collection<String> categories, int offset, int limit) throws WebOSBOException {
        return queryByStatus(site, firm, lang, status, categories, "", offset, limit);
    }

    // Review listing in any of the given statuses; subject adds a like match and categories an in
    // match. Offset is applied at 0 or more, limit only when positive.
    public SearchDTO<CMSItemModel> queryByStatus(String site, String firm, String lang, List<String> status, Collection<String> categories, String subject, int offset, int limit) throws WebOSBOException {
        QueryImpl query = new QueryImpl();
        query.field("firm").equal(firm);
        query.field("language").equal(lang);
        query.field("status").in(status);
        query.field("menuID").equal("---");
        query.retrievedFields(false, "references", "message", "points");
        query.order("-created");
        if (!CollectionUtils.isEmpty(categories)) {
            query.field("categories").in(new ArrayList<>(categories));
        }
        if (StringUtils.hasLength(subject)) {
            query.field("subject").like(subject);
        }
        if (offset >= 0) {
            query.offset(offset);
        }
        if (limit > 0) {
            query.limit(limit);
        }
        return super.query(query);
    }

    // Distinct categories among the firm's published non-menu items in one language.
    public List<String> publishCategory(String site, String firm, String lang) throws WebOSBOException {
        QueryImpl query = new QueryImpl();
        query.field("firm").equal(firm);
        query.field("menuID").equal("---");
        query.field("language").equal(lang);
        query.field("status").equal(configManager.publish());
        return super.distinct("categories", query);
    }

    // Same distinct categories across several firms at once.
    public List<String> publishCategory(String site, List<String> organ, String lang) throws WebOSBOException {
        QueryImpl query = new QueryImpl();
        query.field("firm").in(organ);
        query.field("menuID").equal("---");
        query.field("language").equal(lang);
        query.field("status").equal(configManager.publish());
        return super.distinct("categories", query);
    }

    /**
     * Return a list of news which the status is published and the hotnews is
     * true and not location into any menu.
     *
     * @param site
     * @param firm
     * @param lang
     * @param offset
     * @param limit
     * @return
     * @see {@link SearchDTO}
     * @throws WebOSBOException
     */
    public SearchDTO<CMSItemModel> queryHotnews(String site, String firm, String lang, int offset, int limit) throws WebOSBOException {
        // Position -1 disables the position filter, so the top item and positioned items are all
        // returned.
        return queryHotnews(site, firm, lang, -1, offset, limit);
    }

    /**
     * Return a list of news which the status is published and the hotnews is
     * true and not location into any menu.
     *
     * @param site
     * @param firm
     * @param lang
     * @param position
     * @param offset
     * @param limit
     * @return
     * @throws WebOSBOException
     */
    public SearchDTO<CMSItemModel> queryHotnews(String site, String firm, String lang, int position, int offset, int limit) throws WebOSBOException {
        // Published non-menu hot news of one firm and language, newest publish first; position
        // narrows to one slot only when 0 or above, and offset only applies above 0.
        QueryImpl query = new QueryImpl();
        query.field("firm").equal(firm);
        query.field("language").equal(lang);
        query.field("menuID").equal("---");
        query.field("status").equal(configManager.publish());
        query.field("hotnews").equal(true);
        query.retrievedFields(false, "references", "message", "points");
        query.order("-published");
        if (position >= 0) {
            query.field("position").equal(position);
        }
        if (offset > 0) {
            query.offset(offset);
        }
        if (limit > 0) {
            query.limit(limit);
        }
        return super.query(query);
    }

    /**
     * Return a list of news which the status is published and the hotnews is
     * true and not location into any menu.
     *
     * @param site
     * @param view
     * @param lang
     * @param position
     * @param offset
     * @param limit
     * @return
     * @see {@link SearchDTO}
     * @throws WebOSBOException
     */
    public SearchDTO<CMSItemModel> queryHotnews(String site, List<String> view, String lang, int position, int offset, int limit) throws WebOSBOException {
        // Same as the single-firm form but over every firm in view.
        QueryImpl query = new QueryImpl();
        query.field("firm").in(view);
        query.field("language").equal(lang);
        query.field("menuID").equal("---");
        query.field("status").equal(configManager.publish());
        query.field("hotnews").equal(true);
        query.retrievedFields(false, "references", "message", "points");
        query.order("-published");
        if (position >= 0) {
            query.field("position").equal(position);
        }
        if (offset > 0) {
            query.offset(offset);
        }
        if (limit > 0) {
            query.limit(limit);
        }
        return super.query(query);
    }

    /**
     * Return a top list of news by specific category code.
     *
     * @param site
     * @param firm
     * @param categories list of categories code
     * @param lang
     * @param pos
     * @param offset
     * @param limit
     * @return
     * @throws WebOSBOException
     */
    public SearchDTO<CMSItemModel> queryHotnews(String site, String firm, List<String> categories, String lang, final int pos, int offset, int limit) throws WebOSBOException {
        // Hot news of one firm limited to items sharing at least one listed category; null or
        // empty categories skips that filter.
        QueryImpl query = new QueryImpl();
        query.field("firm").equal(firm);
        query.field("language").equal(lang);
        query.field("menuID").equal("---");
        query.field("hotnews").equal(true);
        query.field("status").equal(configManager.publish());
        query.retrievedFields(false, "references", "message", "points");
        query.order("-published");
        if (!CollectionUtils.isEmpty(categories)) {
            query.field("categories").in(categories);
        }
        if (pos >= 0) {
            query.field("position").equal(pos);
        }
        if (offset > 0) {
            query.offset(offset);
        }
        if (limit > 0) {
            query.limit(limit);
        }
        return super.query(query);
    }

    /**
     * Return a top list of fast news by specific category code.
     *
     * @param site
     * @param firm
     * @param categories list of categories code
     * @param lang
     * @param pos
     * @param offset
     * @param limit
     * @return
     * @throws WebOSBOException
     */
    public SearchDTO<CMSItemModel> queryFastnews(String site, String firm, List<String> categories, String lang, final int pos, int offset, int limit) throws WebOSBOException {
        // Mirrors the category hot-news query with the fastnews flag in place of hotnews.
        QueryImpl query = new QueryImpl();
        query.field("firm").equal(firm);
        query.field("language").equal(lang);
        query.field("menuID").equal("---");
        query.field("fastnews").equal(true);
        query.field("status").equal(configManager.publish());
        query.retrievedFields(false, "references", "message", "points");
        query.order("-published");
        if (!CollectionUtils.isEmpty(categories)) {
            query.field("categories").in(categories);
        }
        if (pos >= 0) {
            query.field("position").equal(pos);
        }
        if (offset > 0) {
            query.offset(offset);
        }
        if (limit > 0) {
            query.limit(limit);
        }
        return super.query(query);
    }

    // Hot news whose firm scope comes from AnalyticsUtil.groupBuilder applied to locations,
    // instead of a firm field set here.
    public SearchDTO<CMSItemModel> queryHotnews(String site, Map<String, List<String>> locations, String lang, int pos, int offset, int limit) throws WebOSBOException {
        QueryImpl query = new QueryImpl();
        query.field("language").equal(lang);
        query.field("menuID").equal("---");
        query.field("hotnews").equal(true);
        query.field("status").equal(configManager.publish());
        query.retrievedFields(false, "references", "message", "points");
        query.order("-published");
        AnalyticsUtil.groupBuilder(query, locations);
        if (pos >= 0) {
            query.field("position").equal(pos);
        }
        if (offset > 0) {
            query.offset(offset);
        }
        if (limit > 0) {
            query.limit(limit);
        }
        return super.query(query);
    }

    // Count of published hot news for one firm and language, with no position filter.
    public long countHotnews(String site, String firm, String lang) throws WebOSBOException {
        QueryImpl query = new QueryImpl();
        query.field("firm").equal(firm);
        query.field("language").equal(lang);
        query.field("menuID").equal("---");
        query.field("status").equal(configManager.publish());
        query.field("hotnews").equal(true);
        return super.count(query);
    }

    /**
     * Return a top list of news by specific category code. This method will
     * ignore hotnews status is true or false too.
     *
     * @param site
     * @param firm
     * @param lang
     * @param categories
     * @param offset
     * @param limit
     * @return
     * @throws WebOSBOException
     */
    public SearchDTO<CMSItemModel> queryByCategory(String site, String firm, String lang, List<String> categories, int offset, int limit) throws WebOSBOException {
        // Published non-menu items by category regardless of hotnews; offset is applied at 0 or
        // more.
        QueryImpl query = new QueryImpl();
        query.field("firm").equal(firm);
        query.field("menuID").equal("---");
        query.field("language").equal(lang);
        query.field("status").equal(configManager.publish());
        query.retrievedFields(false, "references", "message", "points");
        query.order("-published");
        if (!CollectionUtils.isEmpty(categories)) {
            query.field("categories").in(categories);
        }

        if (limit > 0) {
            query.limit(limit);
        }

        if (offset >= 0) {
            query.offset(offset);
        }

        return super.query(query);
    }

    /**
     * Return a top list of news by given groups. This method will ignore
     * hotnews status is true or false too.
     *
     * @param site
     * @param group
     * @param lang
     * @param offset
     * @param limit
     * @return
     * @throws WebOSBOException
     */
    public SearchDTO<CMSItemModel> queryByGroups(String site, Map<String, List<String>> group, String lang, int offset, int limit) throws WebOSBOException {
        // Like the category query, but the scope comes from AnalyticsUtil.groupBuilder over group.
        QueryImpl query = new QueryImpl();
        query.field("menuID").equal("---");
        query.field("language").equal(lang);
        query.field("status").equal(configManager.publish());
        query.retrievedFields(false, "references", "message", "points");
        query.order("-published");
        AnalyticsUtil.groupBuilder(query, group);

        if (limit > 0) {
            query.limit(limit);
        }

        if (offset >= 0) {
            query.offset(offset);
        }

        return super.query(query);
    }

    /**
     * Return a top list of news by specific category code. This method will
     * ignore hotnews status is true or false too.
     *
     * @param site
     * @param view
     * @param lang
     * @param categories
     * @param offset
     * @param limit
     * @return
     * @throws WebOSBOException
     */
    public SearchDTO<CMSItemModel> queryByCategory(String site, List<String> view, String lang, List<String> categories, int offset, int limit) throws WebOSBOException {
        // Multi-firm variant: firm must be one of view.
        QueryImpl query = new QueryImpl();
        query.field("firm").in(view);
        query.field("menuID").equal("---");
        query.field("language").equal(lang);
        query.field("status").equal(configManager.publish());
        query.retrievedFields(false, "references", "message", "points");
        query.order("-published");
        if (!CollectionUtils.isEmpty(categories)) {
            query.field("categories").in(categories);
        }

        if (limit > 0) {
            query.limit(limit);
        }

        if (offset >= 0) {
            query.offset(offset);
        }

        return super.query(query);
    }

    /**
     * Return a news of category by given category code whose published date
     * lies between the given start and end dates.
     *
     * @param site
     * @param firm
     * @param lang
     * @param category
     * @param startDate
     * @param endDate
     * @param offset
     * @param limit
     * @return
     * @throws WebOSBOException
     */
    public SearchDTO<CMSItemModel> queryByCategory(String site, String firm, String lang, String category, long startDate, long endDate, final int offset, int limit) throws WebOSBOException {
        // Both publish bounds are inclusive and always applied: startDate 1000 and endDate 2000
        // keep items published at 1000 through 2000. A blank category lists every category in the
        // window.
        QueryImpl query = new QueryImpl();
        query.field("firm").equal(firm);
        query.field("menuID").equal("---");
        query.field("language").equal(lang);
        query.field("status").equal(configManager.publish());
        query.field("published").greaterThanOrEq(startDate);
        query.field("published").lessThanOrEq(endDate);
        query.retrievedFields(false, "references", "message", "points");
        query.order("-published");
        if (StringUtils.hasLength(category)) {
            query.field("categories").equal(category);
        }
        if (offset >= 0) {
            query.offset(offset);
        }

        if (limit > 0) {
            query.limit(limit);
        }

        return super.query(query);
    }

    /**
     * Return top list of published news. This method will ignore hot news
     * status is true.
     *
     * @param site
     * @param firm
     * @param categories
     * @param lang
     * @param limit
     * @param offset
     * @return
     * @throws WebOSBOException
     */
    public SearchDTO<CMSItemModel> publishedTopN(String site, String firm, Set<String> categories, String lang, int limit, int offset) throws WebOSBOException {
        // Only items with hotnews false; hot news are excluded. The argument order is limit, then
        // offset.
        QueryImpl query = new QueryImpl();
        query.field("firm").equal(firm);
        query.field("language").equal(lang);
        query.field("menuID").equal("---");
        query.field("status").equal(configManager.publish());
        query.field("hotnews").equal(false);
        query.retrievedFields(false, "references", "message", "points");
        query.order("-published");
        if (!CollectionUtils.isEmpty(categories)) {
            query.field("categories").in(categories);
        }
        if (offset >= 0) {
            query.offset(offset);
        }
        if (limit > 0) {
            query.limit(limit);
        }
        return super.query(query);
    }

    // Shared visibility rule: with a firm, a row matches if its firm equals it or its status is
    // the publish code, wrapped in and so it combines with the caller's other filters; with a
    // blank or null firm only published rows match. Example: firm "A" admits A's drafts and B's
    // published items but not B's drafts.
    private void publishUUIDQuery(Query<JSONDB> query, String firm) {
        if (StringUtils.hasLength(firm)) {
            query.and(
                    query.or(
                            query.criteria("firm").equal(firm),
                            query.criteria("status").equal(configManager.publish())
                    )
            );
        } else {
            query.field("status").equal(configManager.publish());
        }
    }

    /**
     * Query by given uuids the news which are published or belong to the
     * given firm.
     *
     * @param firm
     * @param light
     * @param uuids
     * @return
     * @throws WebOSBOException
     */
    public SearchDTO<CMSItemModel> query(String firm, boolean light, final Collection<ObjectId> uuids) throws WebOSBOException {
        // light=true keeps the message body and drops only references and points; light=false also
        // drops message.
        QueryImpl query = new QueryImpl();
        query.field("_id").in(uuids);
        publishUUIDQuery(query, firm);
        if (light) {
            query.retrievedFields(false, "references", "points");
        } else {
            query.retrievedFields(false, "references", "message", "points");
        }
        logger.debug("query {}", query);
        return super.query(query);
    }

    /**
     * Query published articles of the firm by given uuids.
     *
     * @param site
     * @param firm
     * @param uuids
     * @return
     * @throws WebOSBOException
     */
    public SearchDTO<CMSItemModel> popular(String site, String firm, final Collection<ObjectId> uuids) throws WebOSBOException {
        // published > 0 selects items carrying a publish time; status is not checked, and retrieve
        // and canceled both reset the time to 0.
        QueryImpl query = new QueryImpl();
        query.field("firm").equal(firm);
        query.field("published").greaterThan(0);
        query.field("_id").in(uuids);
        query.retrievedFields(false, "references", "message", "points");
        return super.query(query);
    }

    public SearchDTO<CMSItemModel> search(String site, String firm, String lang, String alias, List<String> status, List<String> categories, int offset, int limit) throws WebOSBOException {
        // Short form with no tag filter and xgroup off.
        return search(site, firm, lang, alias, status, categories, "", false, offset, limit);
    }

    public SearchDTO<CMSItemModel> search(String site, String firm, String lang, String alias, List<String> status, List<String> categories, String tagCode, boolean xgroup, int offset, int limit) throws WebOSBOException {
        // Fills subject and group with "" and publishedFlag with -1, which disables the subject,
        // tag-group and publish-time filters.
        return search(site, firm, lang, alias, status, "", categories, tagCode, "", -1, 0, xgroup, offset, limit);
    }

    // General listing for one firm and language outside menus, sorted by position then newest
    // publish, so the -1 top item comes first. Each optional argument adds one filter only when
    // set; an empty status list means published only.
    public SearchDTO<CMSItemModel> search(String site, String firm, String lang, String alias, List<String> status, String subject, List<String> categories, String tagCode, String group, int publishedFlag, long publishedTime, boolean xgroup, int offset, int limit) throws WebOSBOException {
        QueryImpl query = new QueryImpl();
        query.field("firm").equal(firm);
        query.field("language").equal(lang);
        query.field("menuID").equal("---");
        query.order("position,-published");
        query.retrievedFields(false, "references", "message", "points");

        // switch status
        if (CollectionUtils.isEmpty(status)) {
            query.field("status").equal(configManager.publish());
        } else {
            // The workflow marker expands to the node codes CMSWorkflowNodeBO.nodes returns for
            // the site and firm. They are appended to the caller's status list in place, so that
            // list must be mutable and keeps the added codes after the call.
            if (status.contains(configManager.workflow())) {
                final List<String> wfNodes = WebContext.INSTANCE.cache().getBean(CMSWorkflowNodeBO.class).nodes(site, firm);
                if (!CollectionUtils.isEmpty(wfNodes)) {
                    status.addAll(wfNodes);
                }
            }
            query.field("status").in(status);
        }

        // Ignored unless viewOwner is on; then only the alias's own items appear.
        if (StringUtils.hasLength(alias) && getConfigure().viewOwner()) {
            query.field("writercode").equal(alias);
        }

        if (!CollectionUtils.isEmpty(categories)) {
            query.field("categories").in(categories);
        }

        if (StringUtils.hasLength(tagCode)) {
            // tagCode is matched against the userCode of any pinBy entry, so it lists items pinned
            // by that user.
            query.field("pinBy.userCode").equal(tagCode);
        }

        if (StringUtils.hasLength(subject)) {
            query.field("subject").like(subject);
        }

        //publish filter
        if (publishedFlag > 0 && publishedTime > 0) {
            // publishedFlag 1 keeps items published after publishedTime, 2 those before; both
            // limits are strict, and any other flag or a non-positive time adds nothing.
            if (publishedFlag == 1) {
                query.field("published").greaterThan(publishedTime);
            }
            if (publishedFlag == 2) {
                query.field("published").lessThan(publishedTime);
            }
        }

        if (StringUtils.hasLength(group)) {
            // A group with a leading or trailing ";" is used whole, so ";a" becomes a like match
            // on ";;a;". Otherwise it is split on ";" and each piece wrapped, so "a;b" matches
            // tags containing ";a;" or ";b;".
            if (group.startsWith(";") || group.endsWith(";")) {
                query.field("tags").like(";" + group + ";");
            } else {
                String[] bundleGroup = group.split(";");
                final CriteriaContainer[] arrCair = new CriteriaContainer[bundleGroup.length];
                for (int i = 0; i < bundleGroup.length; i++) {
                    String _find = bundleGroup[i];
                    if (StringUtils.hasLength(_find)) {
                        arrCair[i] = query.criteria("tags").like(";" + _find + ";");
                    }
                }
                query.and(query.or(arrCair));
            }
        }

        if (xgroup) {
            // xgroup keeps only negative positions, i.e. the top item set by top.
            query.field("position").lessThan(0);
        }

        if (offset >= 0) {
            query.offset(offset);
        }
        if (limit > 0) {
            query.limit(limit);
        }
        return super.query(query);
    }

    // Published non-menu items of several firms, newest created first.
    public SearchDTO<CMSItemModel> querySharedPublished(String site, List<String> organs, String lang, List<String> categories, int offset, int limit) throws WebOSBOException {
        QueryImpl query = new QueryImpl();
        query.field("menuID").equal("---");
        query.field("firm").in(organs);
        query.field("status").equal(configManager.publish());
        query.field("language").equal(lang);
        query.retrievedFields(false, "references", "message", "points");
        query.order("-created");
        if (!CollectionUtils.isEmpty(categories)) {
            query.field("categories").in(categories);
        }
        if (offset >= 0) {
            query.offset(offset);
        }

        if (limit > 0) {
            query.limit(limit);
        }

        return super.query(query);
    }

    // Published non-menu items of the listed firms that have an approval row for the destination
    // firm organ. rawLookups joins "cms-itemshr-approval" twice, once on pageUrl under the alias
    // ref and once on firm and srcfirm under ref0; the filters require ref0.destfirm equal to
    // organ and a ref.pageUrl. Grouping on _id collapses duplicates from the joins, and the
    // collected ids are reloaded in full by a second query. Returns null when nothing matches.
    @SuppressWarnings("unchecked")
    public SearchDTO<CMSItemModel> querySharedReviewed(String site, String organ, List<String> organs, String lang, List<String> categories, int offset, int limit) throws WebOSBOException {
        QueryImpl query = new QueryImpl();
        query.field("menuID").equal("---");
        query.field("firm").in(organs);
        query.field("status").equal(configManager.publish());
        query.field("language").equal(lang);
        query.field("ref0.destfirm").equal(organ);
        query.field("ref.pageUrl").exists();
        query.order("-published");
        query.group(GroupOperator.NONE, "_id");
        if (!CollectionUtils.isEmpty(categories)) {
            query.field("categories").in(categories);
        }
        if (offset >= 0) {
            query.offset(offset);
        }

        if (limit > 0) {
            query.limit(limit);
        }

        final SearchResult sData = super.rawLookups(query, new String[][]{
            new String[]{"cms-itemshr-approval", "pageUrl", "pageUrl", "ref"},
            new String[]{"cms-itemshr-approval", "firm", "srcfirm", "ref0"}
        });
        final List<ObjectId> uuids = new ArrayList<>();
        if (sData != null && sData.getTotal() > 0) {
            for (JSONDB json : (List<JSONDB>) sData.getItems()) {
                // After grouping, each row's _id is a document holding the original _id, which is
                // read back as an ObjectId.
                uuids.add(((Document) json.get("_id")).getObjectId("_id"));
            }
            return super.query(new QueryImpl().field("_id").in(uuids));
        }
        return null;
    }

    public int countItem(String site, String firm, String status, String category) throws WebOSBOException {
        // Defaults: no alias and no publish-time bounds.
        return countItem(site, firm, status, category, "", 0, 0);
    }

    // status may list several codes separated by commas, "a,b" matching either. Publish bounds are
    // inclusive and each is used only when above 0; blank arguments add no filter.
    public int countItem(String site, String firm, String status, String category, String alias, long publishedStart, long publishedEnd) throws WebOSBOException {
        QueryImpl query = new QueryImpl();
        query.field("firm").equal(firm);
        query.field("menuID").equal("---");
        if (StringUtils.hasLength(status)) {
            query.field("status").in(CollectionUtils.asList(status.split(",")));
        }
        if (StringUtils.hasLength(category)) {
            query.field("categories").equal(category);
        }
        if (StringUtils.hasLength(alias)) {
            query.field("writercode").equal(alias);
        }
        if (publishedStart > 0) {
            query.field("published").greaterThanOrEq(publishedStart);
        }
        if (publishedEnd > 0) {
            query.field("published").lessThanOrEq(publishedEnd);
        }
        return (int) super.count(query);
    }

    // List form; null or empty status means no status filter.
    public int countItem(String site, String firm, List<String> status, String category, String alias, long publishedStart, long publishedEnd) throws WebOSBOException {
        QueryImpl query = new QueryImpl();
        query.field("firm").equal(firm);
        query.field("menuID").equal("---");
        if (!CollectionUtils.isEmpty(status)) {
            query.field("status").in(status);
        }
        if (StringUtils.hasLength(category)) {
            query.field("categories").equal(category);
        }
        if (StringUtils.hasLength(alias)) {
            query.field("writercode").equal(alias);
        }
        if (publishedStart > 0) {
            query.field("published").greaterThanOrEq(publishedStart);
        }
        if (publishedEnd > 0) {
            query.field("published").lessThanOrEq(publishedEnd);
        }
        return (int) super.count(query);
    }

    // Default form of the menu count, without alias or publish bounds.
    public int countMenuItem(String site, String firm, String status, String category) throws WebOSBOException {
        return countMenuItem(site, firm, status, category, "", 0, 0);
    }

    // Counts menu pages (menuID not "---") rather than news; here status is one code matched
    // exactly.
    public int countMenuItem(String site, String firm, String status, String category, String alias, long publishedStart, long publishedEnd) throws WebOSBOException {
        QueryImpl query = new QueryImpl();
        query.field("firm").equal(firm);
        query.field("menuID").notEqual("---");
        if (StringUtils.hasLength(status)) {
            query.field("status").equal(status);
        }
        if (StringUtils.hasLength(category)) {
            query.field("categories").equal(category);
        }
        if (StringUtils.hasLength(alias)) {
            query.field("writercode").equal(alias);
        }
        if (publishedStart > 0) {
            query.field("published").greaterThanOrEq(publishedStart);
        }
        if (publishedEnd > 0) {
            query.field("published").lessThanOrEq(publishedEnd);
        }
        return (int) super.count(query);
    }

    // Distinct categories of the firm's non-menu items; a non-empty third argument is compared
    // with the categories field, not the status, so only items containing that code contribute.
    public List<String> categories(String site, String firm, String status) throws WebOSBOException {
        QueryImpl query = new QueryImpl();
        query.field("firm").equal(firm);
        query.field("menuID").equal("---");
        if (StringUtils.hasLength(status)) {
            query.field("categories").equal(status);
        }

        return (List<String>) super.distinct("categories", query);
    }

    // Count of non-menu items in one firm with optional exact status and category.
    public int countCategory(String site, String firm, String status, String category) throws WebOSBOException {
        QueryImpl query = new QueryImpl();
        query.field("firm").equal(firm);
        query.field("menuID").equal("---");
        if (StringUtils.hasLength(status)) {
            query.field("status").equal(status);
        }
        if (StringUtils.hasLength(category)) {
            query.field("categories").equal(category);
        }

        return (int) super.count(query);
    }

    // Same count with a status list; null or empty status applies no status filter.
    public int countCategory(String site, String firm, List<String> status, String category) throws WebOSBOException {
        QueryImpl query = new QueryImpl();
        query.field("firm").equal(firm);
        query.field("menuID").equal("---");
        if (!CollectionUtils.isEmpty(status)) {
            query.field("status").in(status);
        }
        if (StringUtils.hasLength(category)) {
            query.field("categories").equal(category);
        }

        return (int) super.count(query);
    }

    // Row type the base store converts query results into.
    @Override
    protected Class<CMSItemModel> getClassConvetor() {
        return CMSItemModel.class;
    }

    // Gives the base store the static conversion map for embedded arrays.
    @Override
    protected Map<String, Class<?>> childrenConvertMap() {
        return childrenConvert;
    }

    // Requests indexes on the field lists that the queries above filter by, for instance firm,
    // status, menuID, language, hotnews, position for hot news by slot. A MongoDB compound index
    // serves queries on any leading prefix of its keys, so key order matters when adding new query
    // shapes.
    @Override
    public void init() {
        super.ensureIndex("firm");
        super.ensureIndex("firm,writercode");
        super.ensureIndex("firm,status");
        super.ensureIndex("firm,published");
        super.ensureIndex("firm,menuID");
        super.ensureIndex("firm,pageUrl");
        super.ensureIndex("firm,position");
        super.ensureIndex("menuID,language");
        super.ensureIndex("firm,language,menuID");
        super.ensureIndex("firm,status,menuID,language");
        super.ensureIndex("firm,menuID,language,group");
        super.ensureIndex("firm,menuID,language,categories");
        super.ensureIndex("firm,menuID,language,group,categories");
        super.ensureIndex("firm,status,menuID,language,categories");
        super.ensureIndex("firm,status,menuID,language,writercode");
        super.ensureIndex("firm,status,menuID,language,writercode,categories");
        super.ensureIndex("firm,status,menuID,language,hotnews");
        super.ensureIndex("firm,status,menuID,language,hotnews,position");
        super.ensureIndex("firm,status,menuID,language,hotnews,categories");
        super.ensureIndex("firm,status,menuID,language,hotnews,categories,position");
        super.ensureIndex("firm,status,menuID,language,published");
        super.ensureIndex("firm,status,menuID,language,published,categories");
    }

    // Handles ContextReloadMessages such as those cacheClear sends. It does nothing when this
    // node's cache is empty or the context id is not one of the four cache families. Otherwise it
    // evicts the firm's cached lists, then reads newOrganID as "uuid" or "uuid,pageUrl":
    // "42,news/a" removes content for "42" and for the firm plus "news/a".
    public void broadcast(Object msg) {
        if (msg != null && WebContentManager.INSTANCE.cache().cacheSize() > 0) {
            if (msg instanceof ContextReloadMessage) {
                final ContextReloadMessage reloadMsg = (ContextReloadMessage) msg;
                if ("CMS-CACHE-RECENTLY-".equals(reloadMsg.getContextID())
                        || "CMS-CACHE-HOTNEWS-".equals(reloadMsg.getContextID())
                        || "CMS-CACHE-FASTNEWS-".equals(reloadMsg.getContextID())
                        || "CMS-CACHE-SHARE-REVIEWED-".equals(reloadMsg.getContextID())) {
                    cacheRemove(reloadMsg.getOrganID());
                    if (StringUtils.hasLength(reloadMsg.getNewOrganID())) {
                        final String[] items = reloadMsg.getNewOrganID().split(",");
                        CMSItemUtils.removeContent(items[0]);
                        if (items.length > 1) {
                            CMSItemUtils.removeContent(reloadMsg.getOrganID(), items[1]);
                        }
                    }
                }
            }
        }
    }

    // Clears locally what broadcast clears on receivers: the firm's cached lists, the item's
    // content by uuid and, if it has one, by firm and page URL. The message packs uuid and page
    // URL into newOrganID so receivers can repeat the same removals.
    public void cacheClear(final CMSItemModel item) {
        cacheRemove(item.getFirm());
        CMSItemUtils.removeContent(item.getUuid());
        if (StringUtils.hasLength(item.getPageUrl())) {
            CMSItemUtils.removeContent(item.getFirm(), item.getPageUrl());
        }
        final ContextReloadMessage reloadMsg = new ContextReloadMessage();
        reloadMsg.setContextID("CMS-CACHE-RECENTLY-");
        reloadMsg.setOrganID(item.getFirm());
        if (StringUtils.hasLength(item.getPageUrl())) {
            reloadMsg.setNewOrganID(item.getUuid() + "," + item.getPageUrl());
        } else {
            reloadMsg.setNewOrganID(item.getUuid());
        }
        MessageBroadcaster.INSTANCE.broadcast(new ClusterMessage(CMSItemBO.class, reloadMsg));
    }

    // Firm-wide clear: no newOrganID is set, so receivers only evict the firm's cached lists.
    public void cacheClear(String firm) {
        cacheRemove(firm);

        final ContextReloadMessage reloadMsg = new ContextReloadMessage();
        reloadMsg.setContextID("CMS-CACHE-RECENTLY-");
        reloadMsg.setOrganID(firm);
        MessageBroadcaster.INSTANCE.broadcast(new ClusterMessage(CMSItemBO.class, reloadMsg));
    }

    // Walks every key of the web content cache and removes those of the four CMS list families for
    // the prefix CMSCategoryBO.cachePrefix gives this firm. The "/" after the prefix keeps a
    // prefix "f1" from removing keys of "f10". An empty cache is skipped without building the
    // prefix.
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void cacheRemove(String firm) {
        if (WebContentManager.INSTANCE.cache().cacheSize() > 0) {
            final String prefix = CMSCategoryBO.cachePrefix(firm);
            for (String key : (Set<String>) (Set) WebContentManager.INSTANCE.cache().getKeys()) {
                if (key.startsWith("CMS-CACHE-RECENTLY-" + prefix + "/")
                        || key.startsWith("CMS-CACHE-HOTNEWS-" + prefix + "/")
                        || key.startsWith("CMS-CACHE-FASTNEWS-" + prefix + "/")
                        || key.startsWith("CMS-CACHE-SHARE-REVIEWED-" + prefix + "/")) {
                    WebContentManager.INSTANCE.cache().removeItem(key);
                }
            }
        }
    }
}
