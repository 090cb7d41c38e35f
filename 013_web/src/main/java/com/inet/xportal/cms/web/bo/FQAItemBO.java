/*
 * Stores FAQ items and moves them through statuses that come from CMSConfigManager. add always
 * gives a new item the configured created status, and updateStatus stamps a publish time when the
 * item is switched to the configured publish status. The published readers require both that
 * status and a published time above zero. The admin lists filter by firm, language and an optional
 * status, category or group. reject lists items in any one status together with contact fields.
 * Lookups by id are always scoped to a firm, except loadPublished with an empty firm.
 */
package com.inet.xportal.cms.web.bo;

import com.inet.xportal.cms.web.config.CMSConfigManager;
import com.inet.xportal.cms.web.model.FQAItemModel;
import com.inet.xportal.nosql.web.bf.MagicContentBF;
import com.inet.xportal.nosql.web.bo.MagicContentBO;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.web.context.ContentContext;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.BeanInitiateInvoke;
import com.inet.xportal.xdb.business.BaseDBStore;
import com.inet.xportal.xdb.query.impl.QueryImpl;

import java.util.List;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.shiro.util.CollectionUtils;
import org.apache.shiro.util.StringUtils;

@Named(value="CMSFQAItemBO")
public class FQAItemBO extends MagicContentBO<FQAItemModel> implements BeanInitiateInvoke {

    /**
     * Supplies the status values: fqaCreated is given to new items, and fqaPublish is what the
     * published queries and updateStatus compare against.
     */
    @Inject
    private CMSConfigManager            configManager;

    @Inject
    protected FQAItemBO(@ContentContext(context = "CMSContext")MagicContentBF baseBusiness) {
        super(baseBusiness, "cms-fqa");
    }

    @Override
    public String add(FQAItemModel model) throws WebOSBOException {
        // The creation time is set only when missing, so a time given by the caller is kept.
        if (model.getCreated() <= 0) {
            model.setCreated(System.currentTimeMillis());
        }
        // Any status set on the incoming model is replaced by the configured created status.
        model.setStatus(configManager.fqaCreated());
        // A publish time is copied from the creation time only when the configured created status
        // equals the publish status. In that case the item is visible to the published queries
        // straight away.
        if (model.getStatus().equals(configManager.fqaPublish())) {
            model.setPublished(model.getCreated());
        }
        return super.add(model);
    }

    /**
     * Matches on both firm and id, so an id from another firm gives null. The language argument is
     * not part of the match.
     */
    public FQAItemModel load(String uid, String language, String firm) throws WebOSBOException {
        QueryImpl query = new QueryImpl();
        query.field("firm").equal(firm);
        // BaseDBStore.getId turns the string uid into the value stored in "_id".
        query.field("_id").equal(BaseDBStore.getId(uid));
        return load(query);
    }

    public void remove(String uid, String language, String firm) throws WebOSBOException {
        QueryImpl query = new QueryImpl();
        query.field("firm").equal(firm);
        query.field("_id").equal(BaseDBStore.getId(uid));
        remove(query);
    }

    public void answer(String uid, String language, String firm, String answer) throws WebOSBOException {
        // The firm-scoped load means nothing is written when the id is missing or belongs to
        // another firm. Otherwise the whole loaded item, with the new answer, is written back
        // under uid.
        FQAItemModel item = load(uid, language, firm);
        if (item != null) {
            item.setAnswer(answer);
            super.update(uid, item);
        }
    }

    public FQAItemModel loadPublished(String uid, String language, String firm) throws WebOSBOException {
        QueryImpl query = new QueryImpl();
        // Both conditions must hold: the status equals the configured publish status and the
        // published time is above zero.
        query.field("status").equal(configManager.fqaPublish());
        query.field("published").greaterThan(0);
        query.field("_id").equal(BaseDBStore.getId(uid));
        // With an empty firm the firm filter is skipped, so a published item with this id is found
        // in any firm.
        if (StringUtils.hasLength(firm)) {
            query.field("firm").equal(firm);
        }
        return load(query);
    }

    public FQAItemModel loadPublished(String uid, String language, List<String> firm) throws WebOSBOException {
        QueryImpl query = new QueryImpl();
        // The list variant always filters by firm, matching any firm in the list.
        query.field("firm").in(firm);
        query.field("status").equal(configManager.fqaPublish());
        query.field("published").greaterThan(0);
        query.field("_id").equal(BaseDBStore.getId(uid));
        return load(query);
    }

    public SearchDTO<FQAItemModel> query(String uid, String firm, String language, List<String> status, List<String> categories, String group,
                                         int offset, int limit) throws WebOSBOException {
        QueryImpl query = new QueryImpl();
        query.field("firm").equal(firm);
        query.field("language").equal(language);
        query.order("-created");
        // Asks for only the listed fields, so the rows in this list carry no answer or contact
        // fields.
        query.retrievedFields(true, "subject", "category", "created", "owner", "address",
                                        "question", "status");
        // Empty or null status and category lists skip their filters rather than matching nothing.
        if (!CollectionUtils.isEmpty(status)) {
            query.field("status").in(status);
        }
        if (!CollectionUtils.isEmpty(categories)) {
            query.field("category").in(categories);
        }
        if (StringUtils.hasLength(group)) {
            query.field("group").equal(group);
        }
        // A negative offset and a limit of zero or less leave paging unset, so the whole matching
        // set comes back.
        if (offset >= 0) {
            query.offset(offset);
        }
        if (limit > 0) {
            query.limit(limit);
        }
        return query(query);
    }

    /**
     * Public listing of one firm's published items in a language, newest publish time first.
     * Category and search are optional, and search matches question or subject.
     */
    public SearchDTO<FQAItemModel> query(String uid, String firm, String language, String category, String search, int offset,
                                         int limit) throws WebOSBOException {
        QueryImpl query = new QueryImpl();
        query.field("firm").equal(firm);
        query.field("status").equal(configManager.fqaPublish());
        query.field("language").equal(language);
        query.field("published").greaterThan(0);
        // desc by published.
        query.order("-published");
        query.retrievedFields(true, "subject", "category", "created", "published", "owner",
                                        "address", "question", "status");

        if (StringUtils.hasLength(category)) {
            query.field("category").equal(category);
        }

        if (StringUtils.hasLength(search)) {
            query.and(query.or(query.criteria("question").like(search), query.criteria("subject").like(search)));
        }
        if (offset >= 0) {
            query.offset(offset);
        }
        if (limit > 0) {
            query.limit(limit);
        }
        return query(query);
    }

    /**
     * Like the published listing, plus an optional group and a creation-time window. Each bound
     * applies only when above zero and is inclusive. For example, from=1000 with to=0 keeps items
     * created at 1000 or later with no upper limit.
     */
    public SearchDTO<FQAItemModel> query(String uid, String firm, String language, String category, String group, String search, long from,
                                         long to, int offset, int limit) throws WebOSBOException {
        QueryImpl query = new QueryImpl();
        query.field("firm").equal(firm);
        query.field("status").equal(configManager.fqaPublish());
        query.field("language").equal(language);
        query.field("published").greaterThan(0);
        // desc by published.
        query.order("-published");
        query.retrievedFields(true, "subject", "category", "created", "published", "owner",
                                        "address", "question", "status");

        if (StringUtils.hasLength(category)) {
            query.field("category").equal(category);
        }
        if (StringUtils.hasLength(group)) {
            query.field("group").equal(group);
        }

        if (StringUtils.hasLength(search)) {
            query.and(query.or(query.criteria("question").like(search), query.criteria("subject").like(search)));
        }
        if (from > 0) {
            query.field("created").greaterThanOrEq(from);
        }
        if (to > 0) {
            query.field("created").lessThanOrEq(to);
        }
        if (offset >= 0) {
            query.offset(offset);
        }
        if (limit > 0) {
            query.limit(limit);
        }
        return query(query);
    }

    /**
     * The same published listing as the date-window version, without the from and to bounds.
     */
    public SearchDTO<FQAItemModel> query(String uid, String firm, String language, String category, String group, String search, int offset,
                                         int limit) throws WebOSBOException {
        QueryImpl query = new QueryImpl();
        query.field("firm").equal(firm);
        query.field("status").equal(configManager.fqaPublish());
        query.field("language").equal(language);
        query.field("published").greaterThan(0);
        // desc by published.
        query.order("-published");
        query.retrievedFields(true, "subject", "category", "created", "published", "owner",
                                        "address", "question", "status");

        if (StringUtils.hasLength(category)) {
            query.field("category").equal(category);
        }
        if (StringUtils.hasLength(group)) {
            query.field("group").equal(group);
        }
        if (StringUtils.hasLength(search)) {
            query.and(query.or(query.criteria("question").like(search), query.criteria("subject").like(search)));
        }
        if (offset >= 0) {
            query.offset(offset);
        }
        if (limit > 0) {
            query.limit(limit);
        }
        return query(query);
    }

    /**
     * Lists items in exactly the given status, with no publish check and no sort order. The loaded
     * fields include email and phone instead of question and status.
     */
    public SearchDTO<FQAItemModel> reject(String uid, String firm, String language, String status, int offset, int limit)
                                                                                                                           throws WebOSBOException {
        QueryImpl query = new QueryImpl();
        query.field("firm").equal(firm);
        query.field("language").equal(language);
        query.field("status").equal(status);
        query.retrievedFields(true, "subject", "category", "created", "owner", "address",
                                        "email", "phone");
        if (offset >= 0) {
            query.offset(offset);
        }
        if (limit > 0) {
            query.limit(limit);
        }
        return query(query);
    }

    public void updateStatus(FQAItemModel item) throws WebOSBOException {
        // Each call that sets the publish status restamps published with the current time, so
        // publishing again moves the item to the top of the newest-published order.
        if (item.getStatus().equals(configManager.fqaPublish())) {
            item.setPublished(System.currentTimeMillis());
        }
        // Writes the whole item back under its own uuid, so any other fields changed on it are
        // saved too.
        super.update(item.getUuid(), item);
    }

    @Override
    public void init() {
        // These field sets cover the published readers and the admin listings. Each published
        // reader starts with firm, status, published and language, and the admin listings start
        // with firm and language.
        ensureIndex("firm");
        ensureIndex("firm,status,published");
        ensureIndex("firm,status,published,language");
        ensureIndex("firm,status,published,language,created");
        ensureIndex("firm,status,published,language,category");
        ensureIndex("firm,status,published,language,category,created");

        ensureIndex("firm,status,published,language,category,group");
        ensureIndex("firm,status,published,language,category,group,created");
        ensureIndex("firm,status,published,language,group");
        ensureIndex("firm,status,published,language,group,created");

        ensureIndex("firm,language,status");
        ensureIndex("firm,language,created");
        ensureIndex("firm,language,created,status");
        ensureIndex("firm,language,created,status,category");
        ensureIndex("firm,language,created,category");
        ensureIndex("firm,language,created,group");
        ensureIndex("firm,language,created,group,status");
        ensureIndex("firm,language,created,group,category");
        ensureIndex("firm,language,created,group,status,category");
    }

    @Override
    protected Class<FQAItemModel> getClassConvetor() {
        return FQAItemModel.class;
    }

}
