/*
 * Stores comments on CMS items in the cms-comment collection, each tied to an item id and carrying
 * a status and a read flag. Every query filters by item first, then narrows by status, comment id
 * or read flag as each method needs. markRead and updateStatus change a single field through
 * update queries, and removeByItem deletes the comments of an item. Nested files entries are
 * mapped to CMSBinaryModel through childrenConvertMap, and the injected asset manager is only
 * handed out to callers.
 */
package com.inet.xportal.cms.web.bo;

import com.inet.base.util.StringUtils;
import com.inet.xportal.cms.web.model.CMSBinaryModel;
import com.inet.xportal.cms.web.model.CMSCommentModel;
import com.inet.xportal.nosql.web.bf.MagicContentBF;
import com.inet.xportal.nosql.web.bo.MagicContentBO;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.web.context.ContentContext;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.BeanInitiateInvoke;
import com.inet.xportal.xdb.business.BaseDBStore;
import com.inet.xportal.xdb.query.Query;
import com.inet.xportal.xdb.query.Update;
import com.inet.xportal.xdb.query.impl.QueryImpl;
import com.inet.xportal.xdb.query.impl.UpdateImpl;

import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

@Named("CMSCommentBO")
public class CMSCommentBO extends MagicContentBO<CMSCommentModel> implements BeanInitiateInvoke {

    /**
     * This map is static, so every instance shares it. It is returned by childrenConvertMap so
     * that the nested files field converts to CMSBinaryModel.
     */
    static Map<String, Class<?>> childrenConvert = new HashMap<String, Class<?>>();
    static {
        childrenConvert.put("files", CMSBinaryModel.class);
    }

    @Inject
    private CMSAssetManagerBO mgrAssetBO;

    @Inject
    public CMSCommentBO(@ContentContext(context="CMSContext") MagicContentBF cmsContentBF) {
        super(cmsContentBF, "cms-comment");
    }

    public CMSAssetManagerBO getMgrAssetBO() {
        return mgrAssetBO;
    }

    /**
     * Matching on item as well as id means a comment id that belongs to another item finds
     * nothing.
     */
    public CMSCommentModel load(String item, String commentId) throws WebOSBOException {
        Query query = new QueryImpl()
                .field("item").equal(item)
                .field("_id").equal(BaseDBStore.getId(commentId));

        return super.load((QueryImpl) query);
    }

    public SearchDTO<CMSCommentModel> query(String item, String status) throws WebOSBOException {
        Query query = new QueryImpl().field("item").equal(item)
                .field("status").equal(status);

        return super.query((QueryImpl) query);
    }

    public SearchDTO<CMSCommentModel> query(String item, String status, int offset, int limit) throws WebOSBOException {
        Query query = new QueryImpl().field("item").equal(item)
                .field("status").equal(status);
        // A negative offset becomes 0, and a limit of zero or less is passed as -1. For example,
        // offset -5 with limit 0 becomes offset 0 with limit -1.
        query.offset(offset >= 0 ? offset : 0);
        query.limit(limit > 0 ? limit : -1);

        return super.query((QueryImpl) query);
    }

    /**
     * Unlike query, an empty status drops the status filter here, so every unread comment of the
     * item can match.
     */
    public SearchDTO<CMSCommentModel> queryUnread(String item, String status, int offset, int limit) throws WebOSBOException {
        Query query = new QueryImpl().field("item").equal(item)
                .field("read").equal(false);
        if(StringUtils.hasLength(status)) {
            query.field("status").equal(status);
        }
        query.offset(offset >= 0 ? offset : 0);
        query.limit(limit > 0 ? limit : -1);

        return super.query((QueryImpl) query);
    }

    /**
     * The read flag is always part of the filter, so counting both read and unread comments takes
     * two calls. The long count is narrowed to int.
     */
    public int countByItem(String item, String status, boolean read) throws WebOSBOException {
        Query query = new QueryImpl().field("item").equal(item);
        if(StringUtils.hasLength(status)) {
            query.field("status").equal(status);
        }
        query.field("read").equal(read);

        return (int) super.count((QueryImpl) query);
    }

    public void markRead(String commentId) throws WebOSBOException {

        // Matches on the comment id alone, with no item check.
        Query query = new QueryImpl().field("_id").equal(BaseDBStore.getId(commentId));

        UpdateImpl update = (UpdateImpl) new UpdateImpl().set("read", true);
        super.update(update, (QueryImpl) query);
    }

    public void removeByItem(String item) throws WebOSBOException {
        Query query = new QueryImpl().field("item").equal(item);
        super.remove((QueryImpl) query);
    }

    public void updateStatus(String item, String comment, String status) throws WebOSBOException {
        Update update = new UpdateImpl().set("status", status);

        Query query = new QueryImpl().field("item").equal(item);

        // With an empty comment id, every comment of the item gets the new status. Otherwise only
        // the comment with that id changes, and only if it belongs to the item.
        if(StringUtils.hasLength(comment)) {
            query.field("_id").equal(BaseDBStore.getId(comment));
        }

        super.update((UpdateImpl) update, (QueryImpl) query);
    }

    @Override
    protected Class<CMSCommentModel> getClassConvetor() {
        return CMSCommentModel.class;
    }

    @Override
    protected Map<String, Class<?>> childrenConvertMap() {
        return childrenConvert;
    }

    @Override
    public void init() {
        // These indexes follow the item and item plus status filters that the queries above use.
        ensureIndex("item");
        ensureIndex("item,status");
    }

}
