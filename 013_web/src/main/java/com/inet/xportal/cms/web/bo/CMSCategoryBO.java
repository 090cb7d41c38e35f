package com.inet.xportal.cms.web.bo;

import com.inet.xportal.cms.web.data.EntriesCateDTO;
import com.inet.xportal.cms.web.model.CMSCategoryModel;
import com.inet.xportal.cms.web.util.CMSItemUtils;
import com.inet.xportal.common.utils.ListUtils;
import com.inet.xportal.nosql.web.bf.MagicContentBF;
import com.inet.xportal.nosql.web.bo.MagicContentBO;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.sphere.annotation.AssetReaderAnnotation;
import com.inet.xportal.sphere.model.CMSFirm;
import com.inet.xportal.sphere.provider.DynamicAssetReader;
import com.inet.xportal.web.context.ContentContext;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.BeanInitiateInvoke;
import com.inet.xportal.xdb.business.BaseDBStore;
import com.inet.xportal.xdb.query.Criteria;
import com.inet.xportal.xdb.query.Query;
import com.inet.xportal.xdb.query.impl.QueryImpl;
import com.inet.xportal.xdb.query.impl.UpdateImpl;
import com.inet.xportal.xdb.util.CommonUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.shiro.util.CollectionUtils;
import org.apache.shiro.util.StringUtils;

/**
 * The BO class decrip <code>cms-category</code> entity function class
 *
 *
 *
 */
@Named("CMSCategoryBO")
@AssetReaderAnnotation(types = {"grpCMS", "cateCMS"})
public class CMSCategoryBO extends MagicContentBO<CMSCategoryModel> implements BeanInitiateInvoke, DynamicAssetReader {

    @Inject
    public CMSCategoryBO(@ContentContext(context="CMSContext") MagicContentBF cmsContentBF) {
        super(cmsContentBF, "cms-category");
    }

    // Every category cache key of a firm starts with this prefix, so clearing by it reaches all
    // languages of the firm.
    public static String cachePrefix(String firm) {
        return "CMS-CACHE-CATEGORY-" + firm;
    }

    // Example: firm "f1", language "en", id "abc" gives "CMS-CACHE-CATEGORY-f1/enabc". A null or
    // empty id gives "CMS-CACHE-CATEGORY-f1/en".
    public static String cateCacheID(String firm, String language, String id) {
        String cacheName = cachePrefix(firm) + "/" + language;
        if(StringUtils.hasLength(id)) {
            cacheName += id;
        }
        return cacheName;
    }

    @Override
    public String add(CMSCategoryModel category) throws WebOSBOException {
        // A name is unique per firm, group and language. A duplicate add returns the stored uuid
        // instead of inserting. The site argument is not part of the match.
        CMSCategoryModel modelCate = loadByName(category.getSite(), category.getFirm(), category.getGroup(), category.getLanguage(), category.getName());

        if(modelCate == null) {
            return super.add(category);
        } else {
            return modelCate.getUuid();
        }
    }

    /**
     * Update field group of categories
     *
     * @param firm Authenticated users implisit in boundary of this field
     * @param oldGroup old group name of category
     * @param language field language should be exists for categories entries
     * @param group Name of group of new categories or exits categories
     * @throws WebOSBOException If the update fails
     */
    public void groupUpdate(String firm, String oldGroup, String language, String group) throws WebOSBOException {
        // Moves every category of this firm and language from oldGroup to group in one update;
        // other languages keep the old group name.
        Query queryUpdate = new QueryImpl()
                .field("firm").equal(firm)
                .field("group").equal(oldGroup)
                .field("language").equal(language);

        UpdateImpl updateQ = (UpdateImpl) new UpdateImpl().set("group", group);

        super.update(updateQ, (QueryImpl) queryUpdate);
    }

    /**
     * Remove any <code>cms-category</code> with field group of category
     *
     * @param firm Authenticated users implisit in boundary of this field
     * @param group Name of group of categories
     * @param language field language should be exists for categories entries
     * @throws WebOSBOException If the removal fails
     */
    public void groupRemove(String firm, String group, String language) throws WebOSBOException {
        // Removes only the given language's categories of the group; other languages remain.
        Query query = new QueryImpl()
                .field("firm").equal(firm)
                .field("group").equal(group)
                .field("language").equal(language);

        super.remove((QueryImpl) query);
    }

    /**
     * Find all <code>cms-category</code> of the firm with the given ids
     *
     * @param firm It's representative for <code>cms_firm</code> want to publish, pls support field index of this search
     * @param ids the identifier of categories should compile
     * @return Return SearchDTO contain of cms-category elements, empty when no ids given
     * @throws WebOSBOException If the query fails
     */
    public SearchDTO<CMSCategoryModel> queryIDs(String firm, List<String> ids) throws WebOSBOException {
        // A null or empty id list returns an empty result without querying.
        if(!CollectionUtils.isEmpty(ids)) {
            Query query = new QueryImpl().field("firm").equal(firm);
            List<Object> mIDs = new ArrayList<Object>();
            for(String id : ids) {
                // String ids are converted to store ids so they match the _id field.
                mIDs.add(BaseDBStore.getId(id));
            }
            query.field("_id").in(mIDs);

            return super.query((QueryImpl) query);
        } else {
            return new SearchDTO<CMSCategoryModel>();
        }
    }

    /**
     * To ensure the operate action in project will process consistency, each time <code>cms-category</code>
     * changes, the category cache of its language and the item cache of the firm should clear
     *
     * @param category Instance of category will be clear language cache
     */
    public void cacheClear(CMSCategoryModel category) {
        // A null id makes the key the language prefix, for example "CMS-CACHE-CATEGORY-f1/en". The
        // second call clears every key starting with the firm and a slash. The firm's item cache
        // is cleared last.
        CMSItemUtils.clearPrefixCache(cateCacheID(category.getFirm(), category.getLanguage(), null));
        CMSItemUtils.clearPrefixCache(category.getFirm() + "/");

        CMSItemBO cmsItemBO = WebContext.INSTANCE.cache().getBean(CMSItemBO.class);
        cmsItemBO.cacheClear(category.getFirm());
    }

    public CMSCategoryModel loadByName(String site, String firm, String group, String language, String name) throws WebOSBOException {
        Query query = new QueryImpl()
                .field("firm").equal(firm)
                .field("group").equal(group)
                .field("language").equal(language)
                .field("name").equal(name);
        return super.load((QueryImpl) query);
    }

    public CMSCategoryModel loadByName(String site, List<String> firm, String group, String language, String name) throws WebOSBOException {
        Query query = new QueryImpl()
                .field("firm").in(firm)
                .field("language").equal(language)
                .field("name").equal(name)
                .field("group").equal(group);

        return super.load((QueryImpl) query);
    }

    /**
     * Get the category instance information via join of indexing firm, language, string of category <code>_id</code>
     *
     * @param firm It's representative for <code>cms_firm</code> want to publish, pls support field index of this search
     * @param language The separation condition of entries cms in differences languages
     * @param cate The system uuid of category which was assigned with clients site
     * @return The category, or null when not found
     * @throws WebOSBOException If the query fails
     */
    public CMSCategoryModel loadByID(String site, String firm, String language, String cate) throws WebOSBOException {
        Query query = new QueryImpl().field("firm").equal(firm)
                .field("language").equal(language)
                .field("_id").equal(BaseDBStore.getId(cate));
        return super.load((QueryImpl) query);
    }

    public CMSCategoryModel loadByID(String site, String firm, String cate) throws WebOSBOException {
        Query query = new QueryImpl().field("firm").equal(firm)
                .field("_id").equal(BaseDBStore.getId(cate));
        return super.load((QueryImpl) query);
    }

    /**
     * Search the system id list of category follow indexing conditions
     *
     * @param firm It's representative for <code>cms_firm</code> want to publish, pls support field index of this search
     * @param language The separation condition of entries cms in differences languages
     * @return List of categories string
     * @throws WebOSBOException If the query fails
     */
    public List<String> categories(String site, String firm, String language) throws WebOSBOException {
        // An empty group means no group filter.
        return categories(site, firm, "", language);
    }

    /**
     * Search the system id list of category follow indexing conditions
     *
     * @param firm It's representative for <code>cms_firm</code> want to publish, pls support field index of this search
     * @param group It's represent for specific group range condition
     * @param language The separation condition of entries cms in differences languages
     * @return List of categories string
     * @throws WebOSBOException If the query fails
     */
    public List<String> categories(String site, String firm, String group, String language) throws WebOSBOException {
        Query query = new QueryImpl().field("firm").equal(firm);

        // Group and language filter only when non-empty; with both empty, every category of the
        // firm is returned.
        if(StringUtils.hasLength(group)) {
            query.field("group").equal(group);
        }
        if(StringUtils.hasLength(language)) {
            query.field("language").equal(language);
        }

        return super.distinct((QueryImpl) query);
    }

    /**
     * Search the system instances of category follow assigned ids
     *
     * @param firm It's representative for <code>cms_firm</code> want to publish, pls support field index of this search
     * @param ids All categories will be search category exist in this list
     * @return Result in paging and mapped in objects
     * @throws WebOSBOException If the query fails
     */
    public SearchDTO<CMSCategoryModel> categories(String site, String firm, Collection<String> ids) throws WebOSBOException {
        List<Object> categories = new ArrayList<Object>();

        // ids must not be null; each id is converted to a store id before the in-clause.
        for(String id : ids) {
            categories.add(BaseDBStore.getId(id));
        }

        Query query = new QueryImpl().field("firm").equal(firm).field("_id").in(categories);

        return super.query((QueryImpl) query);
    }


    /**
     * Map the categories counted in entries as category objects, keyed by category id
     *
     * @param firm It's representative for <code>cms_firm</code> want to publish, pls support field index of this search
     * @param counts Entries contain category
     * @return All entries cate with category object cms
     * @throws WebOSBOException If the query fails
     */
    public Map<String, EntriesCateDTO> categories(String site, String firm, Map<String, Integer> counts) throws WebOSBOException {
        Map<String, EntriesCateDTO> result = new HashMap<String, EntriesCateDTO>();

        // Categories missing from the store are left out. Counts are read back by the stored uuid,
        // so the keys must be category uuids.
        SearchDTO<CMSCategoryModel> categories = categories(site, firm, counts.keySet());

        if(categories != null && categories.getTotal() > 0){

            for(CMSCategoryModel category : categories.getItems()) {
                result.put(category.getUuid(), new EntriesCateDTO(category.getUuid(), category.getName(), category.getGroup(), counts.get(category.getUuid())));
            }
        }

        return result;
    }

    public SearchDTO<CMSCategoryModel> query(String site, String firm) throws WebOSBOException {
        // Empty group and language mean no filter on either.
        return query(site, firm, "", "");
    }
    public SearchDTO<CMSCategoryModel> query(String site, String firm, String language) throws WebOSBOException {
        return query(site, firm, "", language);
    }

    public SearchDTO<CMSCategoryModel> query(String site, String firm, String group, String language) throws WebOSBOException {
        Query query = new QueryImpl().field("firm").equal(firm);

        if(StringUtils.hasLength(group)) {
            query.field("group").equal(group);
        }

        if(StringUtils.hasLength(language)) {
            query.field("language").equal(language);
        }

        return super.query((QueryImpl) query);
    }

    public SearchDTO<CMSCategoryModel> query(String site, String firm, String group, String language, String keywords) throws WebOSBOException {
        Query query = new QueryImpl().field("firm").equal(firm);

        if(StringUtils.hasLength(group)) {
            query.field("group").equal(group);
        }

        if(StringUtils.hasLength(language)) {
            query.field("language").equal(language);
        }

        // Keywords match either the name or the group. The firm, group and language filters still
        // apply alongside.
        if(StringUtils.hasLength(keywords)) {
            query.and(
                    query.or(
                            (Criteria) query.criteria("name").like(keywords),
                            (Criteria) query.criteria("group").like(keywords))
            );
        }

        return super.query((QueryImpl) query);
    }

    public List<String> categories(String site, String firm, String group, String language, String id) throws WebOSBOException {
        return categories(site, Arrays.asList(firm), group, language, id);
    }

    public List<String> categories(String site, List<String> firm, String group, String language, String id) throws WebOSBOException {
        // Language is filtered unconditionally here, unlike the other lookups. firm may hold
        // several firms.
        Query query = new QueryImpl().field("language").equal(language)
                .field("firm").in(firm);

        if(StringUtils.hasLength(group)) {
            query.field("group").equal(group);
        }

        // the id is either a category object id or a category name
        if(StringUtils.hasLength(id)) {
            // A name that has the form of an object id is looked up as an id, not as a name.
            if(CommonUtil.isObjectId(id))
                query.field("_id").equal(BaseDBStore.getId(id));
            else
                query.field("name").equal(id);
        }

        return distinct((QueryImpl) query);
    }

    @Override
    public Object assetBuilder(CMSFirm firm, String token, List<String> assets, String language) {
        // The token is used as the firm of the query. Returns null when the token or assets are
        // empty or nothing matches.
        if(StringUtils.hasLength(token) && !CollectionUtils.isEmpty(assets)) {
            SearchDTO<CMSCategoryModel> result = queryIDs(token, assets);

            if(result != null && result.getTotal() > 0) {

                Map<String, Object> model = new HashMap<String, Object>();

                for(CMSCategoryModel category : result.getItems()) {
                    model.put(category.getUuid(), category);
                }

                // Results are put back in the order of the requested asset ids.
                return ListUtils.orderList(assets, model);
            }
        }

        return null;
    }

    protected Class<CMSCategoryModel> getClassConvetor() {
        return CMSCategoryModel.class;
    }

    @Override
    public void init() {
        // Indexes follow the field combinations used by the queries above.
        ensureIndex("firm");
        ensureIndex("firm,group");
        ensureIndex("firm,language");
        ensureIndex("firm,language,name");
        ensureIndex("firm,group,language");
        ensureIndex("firm,group,language,name");
    }
}
