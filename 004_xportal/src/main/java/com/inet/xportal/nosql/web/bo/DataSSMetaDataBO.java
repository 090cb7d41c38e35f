/*
 * Stores dataset metadata records that are always scoped by organization. Searching, distinct
 * listings and lookups each start from an "organId" equality filter and then narrow it. The
 * narrowing fields are industry, license, publisher, source and tags, or the industry and group
 * fields for dataset names. `modelBuilder` only updates an existing record found by organization
 * and code; it never creates one.
 */
package com.inet.xportal.nosql.web.bo;

import com.inet.xportal.nosql.web.bf.MagicContentBF;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.nosql.web.model.DataSSMetaData;
import com.inet.xportal.web.context.ContentContext;
import com.inet.xportal.web.interfaces.BeanInitiateInvoke;
import com.inet.xportal.web.util.XParamUtils;
import com.inet.xportal.xdb.persistence.JSONDB;
import com.inet.xportal.xdb.query.Query;
import com.inet.xportal.xdb.query.impl.QueryImpl;

import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.shiro.util.StringUtils;

@Named("DataSSMetaDataBO")
public class DataSSMetaDataBO extends MagicContentBO<DataSSMetaData> implements BeanInitiateInvoke {

    @Inject
    public DataSSMetaDataBO(@ContentContext(context = "CloudFirm") MagicContentBF businessFacade) {
        super(businessFacade, "icloudplatform-datassmetadata");
    }

    /**
     * Both conditions must match, so the same code can exist under different organizations.
     */
    public DataSSMetaData loadByCode(String organID, String code) {
        return super.load(((Query) new QueryImpl().field("organId").equal(organID)).field("code").equal(code));
    }

    /**
     * `filterSearch` picks which field `searchStr` must equal; an unknown filter name or an empty
     * value leaves only the organization filter.
     */
    public SearchDTO<DataSSMetaData> query(String organId, String filterSearch, String searchStr, int skipcount, int pagesize) {
        Query query = (Query) new QueryImpl().field("organId").equal(organId);
        // Both strings must be non-empty; for example filterSearch "TAGS" with searchStr "finance"
        // adds tags = "finance", because the name is compared case-insensitively.
        if (StringUtils.hasLength(filterSearch) && StringUtils.hasLength(searchStr)) {
            if ("industry".equalsIgnoreCase(filterSearch)) {
                query.field("industry").equal(searchStr);
            } else if ("license".equalsIgnoreCase(filterSearch)) {
                query.field("license").equal(searchStr);
            } else if ("publisher".equalsIgnoreCase(filterSearch)) {
                query.field("publisher").equal(searchStr);
            } else if ("source".equalsIgnoreCase(filterSearch)) {
                query.field("source").equal(searchStr);
            } else if ("tags".equalsIgnoreCase(filterSearch)) {
                query.field("tags").equal(searchStr);
            }
        }
        // Zero counts as a valid offset; a negative skipcount leaves the query without one.
        if (skipcount >= 0) {
            query.offset(skipcount);
        }
        // A pagesize of zero or less sets no limit, so every matching record of the organization
        // is returned.
        if (pagesize > 0) {
            query.limit(pagesize);
        }
        return super.query((QueryImpl) query);
    }

    /**
     * Returns the distinct values of the chosen field within the organization, for filling a
     * filter list.
     */
    public List<String> category(String organId, String filterSearch) {
        Query query = (Query) new QueryImpl().field("organId").equal(organId);
        if ("industry".equalsIgnoreCase(filterSearch)) {
            return super.distinct("industry", (QueryImpl) query);
        } else if ("license".equalsIgnoreCase(filterSearch)) {
            return super.distinct("license", (QueryImpl) query);
        } else if ("publisher".equalsIgnoreCase(filterSearch)) {
            return super.distinct("publisher", (QueryImpl) query);
        } else if ("source".equalsIgnoreCase(filterSearch)) {
            return super.distinct("source", (QueryImpl) query);
        } else if ("tags".equalsIgnoreCase(filterSearch)) {
            return super.distinct("tags", (QueryImpl) query);
        }
        // Any unrecognised, empty or null `filterSearch` falls back to the industry values.
        return super.distinct("industry", (QueryImpl) query);
    }

    /**
     * Here `query` filters on industry and `filterSearch` filters on group, unlike `query(...)`
     * above; an empty argument drops its condition.
     */
    public List<String> datasetName(String organId, String query, String filterSearch) {
        Query query2 = (Query) new QueryImpl().field("organId").equal(organId);
        if (StringUtils.hasLength(query)) {
            query2.field("industry").equal(query);
        }
        if (StringUtils.hasLength(filterSearch)) {
            query2.field("group").equal(filterSearch);
        }
        return super.distinct("name", (QueryImpl) query2);
    }

    /**
     * Returns null when the code is empty or no record matches; otherwise the stored record is
     * touched and returned.
     */
    public DataSSMetaData modelBuilder(String organId, Map<String, Object> params) {
        DataSSMetaData meta = null;
        String code = XParamUtils.getString("code", params);
        if (StringUtils.hasLength(code)) {
            meta = this.loadByCode(organId, code);
            if (meta != null) {
                // The timestamp is refreshed even when no new name is given, so every successful
                // call rewrites the record.
                meta.setUpdated(System.currentTimeMillis());
                String name = XParamUtils.getString("datasetName", params);
                if (StringUtils.hasLength(name)) {
                    meta.setName(name);
                }
                super.update(meta.getUuid(), meta);
            }
        }
        return meta;
    }

    /**
     * Lists folder values across all organizations, since the query has no filter.
     */
    public List<String> folders() {
        return super.distinct("folder", new QueryImpl<JSONDB>());
    }

    /**
     * The compound index matches the organization-scoped filters above; the separate folder index
     * serves `folders()`.
     */
    public void init() {
        this.ensureIndex("organId,name,code,masdata,group,industry,publisher,tags,license");
        this.ensureIndex("folder");
    }

    @Override
    protected Class<DataSSMetaData> getClassConvetor() {
        return DataSSMetaData.class;
    }

}
