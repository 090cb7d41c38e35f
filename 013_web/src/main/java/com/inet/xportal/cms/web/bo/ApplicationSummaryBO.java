package com.inet.xportal.cms.web.bo;

import com.inet.xportal.cms.web.CMSConstants;
import com.inet.xportal.cms.web.data.AppReferenceDTO;
import com.inet.xportal.cms.web.data.MarketStatus;
import com.inet.xportal.cms.web.data.RatingDTO;
import com.inet.xportal.cms.web.model.ApplicationSummary;
import com.inet.xportal.cms.web.model.CMSBinaryModel;
import com.inet.xportal.nosql.web.bf.MagicContentBF;
import com.inet.xportal.nosql.web.bo.MagicContentBO;
import com.inet.xportal.nosql.web.data.PairValueDTO;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.web.context.ContentContext;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.BeanInitiateInvoke;
import com.inet.xportal.xdb.business.BaseDBStore;
import com.inet.xportal.xdb.query.Criteria;
import com.inet.xportal.xdb.query.Query;
import com.inet.xportal.xdb.query.impl.QueryImpl;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.shiro.util.StringUtils;

/**
 * Stores marketplace application summaries in the "cms-aplication" collection.
 */
@Named("ApplicationSummaryBO")
public class ApplicationSummaryBO extends MagicContentBO<ApplicationSummary> implements BeanInitiateInvoke
{
    /**
     * Maps nested field names to the classes their values are converted into. The map is static,
     * so every instance shares it through childrenConvertMap.
     */
    static Map<String, Class<?>> childrenConvert = new HashMap<String, Class<?>>();
    static
    {
        childrenConvert.put("images", CMSBinaryModel.class);
        childrenConvert.put("points", RatingDTO.class);
        childrenConvert.put("references", AppReferenceDTO.class);
        childrenConvert.put("authors", PairValueDTO.class);
        childrenConvert.put("elements", PairValueDTO.class);
    }

    @Inject
    private CMSAssetFileBO fileBO;

    @Inject
    public ApplicationSummaryBO(@ContentContext(context = CMSConstants.DB_CONTEXT) MagicContentBF bf)
    {
        // Collection name as stored. Changing its spelling would point this BO at a different,
        // empty collection.
        super(bf, "cms-aplication");
    }

    public CMSAssetFileBO getBinaryBO()
    {
        return fileBO;
    }

    /**
     * Add {@link ApplicationSummary} object to database, unless one with the same type and package name already exists.
     * 
     * @param model the {@link ApplicationSummary} object.
     * @return the {@link ApplicationSummary} id (of the existing one if found).
     * @throws WebOSBOException when error adding {@link ApplicationSummary} object to database.
     */
    @Override
    public String add(ApplicationSummary model) throws WebOSBOException
    {
        // Deduplicates on type plus packageName, which the "packageName,type" index in init
        // supports. When a match exists, its id is returned and the model is not stored.
        ApplicationSummary app = super.load(new QueryImpl().field("type").equal(model.getType()).field("packageName").equal(model.getPackageName()));
        if(app != null)
        {
            return app.getUuid();
        }
        return super.add(model);
    }

    /**
     * Load published {@link ApplicationSummary} object by type and name from database.
     * 
     * @param type the {@link ApplicationSummary} type.
     * @param name the {@link ApplicationSummary} name.
     * @return the {@link ApplicationSummary} object.
     * @throws WebOSBOException when database loading error.
     */
    public ApplicationSummary loadByName(String type, String name) throws WebOSBOException
    {
        // Only PUBLISHED records match. Drafts with the same type and name return null.
        return super.load(new QueryImpl().field("type").equal(type).field("name").equal(name).field("status").equal(MarketStatus.PUBLISHED.name()));
    }

    /**
     * Load {@link ApplicationSummary} object by {@link ApplicationSummary} id and owner from database.
     * 
     * @param uuid the uniqe id of {@link ApplicationSummary}.
     * @param clientId the owner id.
     * @return the {@link ApplicationSummary} object.
     * @throws WebOSBOException when database loading error.
     */
    public ApplicationSummary loadByOwner(String uuid, String clientId) throws WebOSBOException
    {
        // Both id and owner must match, so an id belonging to another client finds nothing.
        return super.load(new QueryImpl().field("_id").equal(BaseDBStore.getId(uuid)).field("ownerID").equal(clientId));
    }

    /**
     * Load {@link ApplicationSummary} object by package id and owner from database.
     * 
     * @param packageId the package id of {@link ApplicationSummary}.
     * @param clientId the owner id.
     * @return the {@link ApplicationSummary} object.
     * @throws WebOSBOException when database loading error.
     */
    public ApplicationSummary loadByPackageOwner(String packageId, String clientId) throws WebOSBOException
    {
        return super.load(new QueryImpl().field("ownerID").equal(clientId).field("packageId").equal(packageId));
    }

    /**
     * Load published {@link ApplicationSummary} object by {@link ApplicationSummary} id from database.
     * 
     * @param uuid the uniqe id of {@link ApplicationSummary}.
     * @return the {@link ApplicationSummary} object.
     * @throws WebOSBOException when database loading error.
     */
    public ApplicationSummary loadByPublished(String uuid) throws WebOSBOException
    {
        return super.load(new QueryImpl().field("_id").equal(BaseDBStore.getId(uuid)).field("status").equal(MarketStatus.PUBLISHED.name()));
    }

    /**
     * Only PUBLISHED records match. A null or empty type adds no type filter.
     */
    public ApplicationSummary loadByPackage(String type, String packageId) throws WebOSBOException
    {
        Query query = new QueryImpl().field("status").equal(MarketStatus.PUBLISHED.name()).field("packageId").equal(packageId);
        if(StringUtils.hasLength(type))
        {
            query.field("type").equal(type);
        }
        return super.load((QueryImpl)query);
    }

    public ApplicationSummary loadByPackage(String packageId) throws WebOSBOException
    {
        // Empty type means any type; see the check above.
        return loadByPackage("", packageId);
    }

    /**
     * Remove {@link ApplicationSummary} object and its files from database.
     * 
     * @param model the {@link ApplicationSummary} object.
     * @throws WebOSBOException when database removing error.
     */
    public void remove(ApplicationSummary model) throws WebOSBOException
    {
        // A null model is ignored. Files are removed by the folder named after the uuid before the
        // record itself.
        if(model != null)
        {
            fileBO.removeByFolder(model.getUuid());
            super.remove(model.getUuid());
        }
    }

    /**
     * Query {@link ApplicationSummary} objects by type and status, with optional category and key; the key applies only to name and brief.
     * 
     * @param type the application type.
     * @param category the optional category.
     * @param status the status, published when empty.
     * @param key the optional search key.
     * @param offset the offset, ignored when negative.
     * @param limit the limit, ignored when negative.
     * @param order the order field, "-publishedDate" when empty.
     * @return the found {@link ApplicationSummary} objects.
     * @throws WebOSBOException when database loading error.
     */
    public SearchDTO<ApplicationSummary> query(String type, String category, String status, String key, int offset, int limit, String order)
            throws WebOSBOException
    {
        // Empty order defaults to newest published first. The leading minus is the same descending
        // form used with "-count" in CMSAnalyticsBO.
        if(!StringUtils.hasLength(order))
        {
            order = "-publishedDate";
        }
        if(!StringUtils.hasLength(status))
        {
            status = MarketStatus.PUBLISHED.name();
        }
        // Unlike the other overloads, type is always filtered here, even when it is null or empty.
        Query query = new QueryImpl().field("status").equal(status).field("type").equal(type).order(order);
        if(StringUtils.hasLength(category))
        {
            query.field("categories").equal(category);
        }
        if(StringUtils.hasLength(key))
        {
            // The key matches either name or brief with like, and that pair is ANDed with the
            // other filters.
            query.and(query.or(query.criteria("name").like(key), query.criteria("brief").like(key)));
        }
        // An offset of 0 is applied. A limit of 0 is also passed on here, while the other
        // overloads apply a limit only when it is above 0.
        if(offset >= 0)
        {
            query.offset(offset);
        }
        if(limit >= 0)
        {
            query.limit(limit);
        }
        logger.debug("Application query : {}", query);
        return super.query((QueryImpl)query);
    }

    /**
     * clientId and type are optional filters. An empty status means PUBLISHED, and a limit of 0 or
     * less means no limit.
     */
    public SearchDTO<ApplicationSummary> query(String clientId, String type, String status, int offset, int limit) throws WebOSBOException
    {
        if(!StringUtils.hasLength(status))
        {
            status = MarketStatus.PUBLISHED.name();
        }
        Query query = new QueryImpl().field("status").equal(status);
        if(StringUtils.hasLength(clientId))
        {
            query.field("ownerID").equal(clientId);
        }
        if(StringUtils.hasLength(type))
        {
            query.field("type").equal(type);
        }

        if(offset >= 0)
        {
            query.offset(offset);
        }

        if(limit > 0)
        {
            query.limit(limit);
        }
        return super.query((QueryImpl)query);
    }

    public SearchDTO<ApplicationSummary> query(String type, String category, String key, int offset, int limit, String order) throws WebOSBOException
    {
        // Always restricted to PUBLISHED records.
        return query(type, category, MarketStatus.PUBLISHED.name(), key, offset, limit, order);
    }

    public SearchDTO<ApplicationSummary> query(Collection<String> packageIds, String type) throws WebOSBOException
    {
        // Empty strings add no filters, and -1 skips both offset and limit, so every match for the
        // package ids is returned.
        return query(packageIds, type, "", "", -1, -1);
    }

    public SearchDTO<ApplicationSummary> query(Collection<String> packageIds, String type, String category, String key, int offset, int limit)
            throws WebOSBOException
    {
        // No status filter: records of any status whose packageId is in the collection are
        // returned.
        Query query = new QueryImpl().field("packageId").in(packageIds);
        if(StringUtils.hasLength(type))
        {
            query.field("type").equal(type);
        }
        if(StringUtils.hasLength(category))
        {
            query.field("categories").equal(category);
        }
        if(StringUtils.hasLength(key))
        {
            query.and(query.or(query.criteria("name").like(key), query.criteria("brief").like(key)));
        }
        if(offset >= 0)
        {
            query.offset(offset);
        }
        if(limit > 0)
        {
            query.limit(limit);
        }
        logger.debug("Application query : {}", query);
        return super.query((QueryImpl)query);
    }

    /**
     * Count published {@link ApplicationSummary} objects.
     * 
     * @return the number of published {@link ApplicationSummary} objects.
     * @throws WebOSBOException when database counting error.
     */
    public long publishedCount() throws WebOSBOException
    {
        return super.count(new QueryImpl().field("status").equal(MarketStatus.PUBLISHED.name()));
    }

    /**
     * Distinct categories across all statuses. An empty type covers every type.
     */
    public List<String> category(String type) throws WebOSBOException
    {
        Query query = new QueryImpl();
        if(StringUtils.hasLength(type))
        {
            query.field("type").equal(type);
        }
        return super.distinct("categories", (QueryImpl)query);
    }

    public List<String> types() throws WebOSBOException
    {
        return super.distinct("type", new QueryImpl());
    }

    @Override
    protected Class<ApplicationSummary> getClassConvetor()
    {
        return ApplicationSummary.class;
    }

    protected Map<String, Class<?>> childrenConvertMap()
    {
        return childrenConvert;
    }

    /**
     * Indexes follow the field combinations used by the queries above. For example,
     * "packageName,type" serves the duplicate check in add, and "type,status,publishedDate" serves
     * the default ordering.
     */
    @Override
    public void init()
    {
        ensureIndex("packageId");
        ensureIndex("packageId,type");
        ensureIndex("ownerID");
        ensureIndex("ownerID,packageId");
        ensureIndex("packageName,type");
        ensureIndex("status");
        ensureIndex("status,packageId");
        ensureIndex("type");
        ensureIndex("type,status");
        ensureIndex("type,status,ownerID");
        ensureIndex("type,status,name");
        ensureIndex("categories");
        ensureIndex("categories,type");
        ensureIndex("type,status,publishedDate");
        ensureIndex("type,status,publishedDate,categories");
        ensureIndex("type,status,publishedDate,categories,name,brief");
        ensureIndex("type,status,publishedDate,name,brief");
    }
}
