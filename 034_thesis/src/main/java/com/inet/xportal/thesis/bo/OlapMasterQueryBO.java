/*
 * Stores and looks up OlapMasterQuery records in the olap-master-query collection of the
 * CloudThesis content store, where organId, datasource and name together identify a record. add
 * works as an upsert on that triple and leaves published records untouched. Every load and query
 * method here passes false with widget to retrievedFields, so the widget field is left out of what
 * they return. init declares the indexes that back these lookups.
 */
package com.inet.xportal.thesis.bo;

import com.inet.xportal.nosql.web.bf.MagicContentBF;
import com.inet.xportal.nosql.web.bo.MagicContentBO;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.thesis.model.OlapMasterQuery;
import com.inet.xportal.web.context.ContentContext;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.BeanInitiateInvoke;
import com.inet.xportal.xdb.business.BaseDBStore;
import com.inet.xportal.xdb.query.Query;
import com.inet.xportal.xdb.query.impl.QueryImpl;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Named;

@Named("OlapMasterQueryBO")
public class OlapMasterQueryBO extends MagicContentBO<OlapMasterQuery> implements BeanInitiateInvoke{
    
    @Inject
    protected OlapMasterQueryBO(@ContentContext(context = "CloudThesis")MagicContentBF factory) {
        super(factory, "olap-master-query");
    }

    @Override
    public String add(OlapMasterQuery master) throws WebOSBOException {
        // An existing record with the same organId, datasource and name decides the path. An
        // unpublished match is overwritten with the incoming fields under its own uuid, and a
        // published match is left as it is. Either way its uuid is returned, so no duplicate is
        // created; a new record is added only when nothing matches.
        OlapMasterQuery saved = loadByName(master.getOrganId(), master.getDatasource(), master.getName());
        if (saved != null) {
            if (!saved.isPublished()) {
                master.setName(saved.getName());
                super.update(saved.getUuid(), master);
            }
            return saved.getUuid();
        } else {
            return super.add(master);
        }
    }
    
    public OlapMasterQuery loadByOrgId(String id, String organId) {
        return super.load((QueryImpl) (new QueryImpl()
                .field("organId").equal(organId)
                .field("_id").equal(BaseDBStore.getId(id))
                .retrievedFields(false, "widget")));
    }
    
    /**
     * Turns each uuid into a store id and counts the listed records still marked unpublished. The
     * result is true only when that count is zero. Example: three uuids where one record is
     * unpublished give a count of 1 and false. uuids with no stored record add nothing to the
     * count.
     */
    public boolean published(List<String> uuids) {
        List<Object> ids = new ArrayList<>();
        for (String uuid : uuids) {
            ids.add(BaseDBStore.getId(uuid));
        }
        long count = super.count(new QueryImpl()
                .field("published").equal(false)
                .field("_id").in(ids));
        return count <= 0;
    }
    
    public SearchDTO<OlapMasterQuery> query(List<String> uuids) {
        List<Object> ids = new ArrayList<>();
        for (String uuid : uuids) {
            ids.add(BaseDBStore.getId(uuid));
        }
        return super.query((QueryImpl) (new QueryImpl()
                .field("_id").in(ids)
                .retrievedFields(false, "widget")));
    }
    
    public OlapMasterQuery loadByName(String organId, String datasource, String name) {
        return super.load((QueryImpl) (new QueryImpl()
                .field("organId").equal(organId)
                .field("datasource").equal(datasource)
                .field("name").equal(name)
                .retrievedFields(false, "widget")));
    }
    
    /**
     * A from or size of zero or less leaves out the offset or limit, so query(org, ds, 0, 0)
     * returns every record matching the organ and datasource.
     */
    public SearchDTO<OlapMasterQuery> query(String organId, String datasource, int from, int size) {
        Query query = new QueryImpl()
                .field("organId").equal(organId)
                .field("datasource").equal(datasource)
                .retrievedFields(false, "widget");
        if (from > 0) {
            query.offset(from);
        }
        if (size > 0) {
            query.limit(size);
        }
        return super.query((QueryImpl)query);
    }
    
    /**
     * Matches records of the organ that are marked published and whose datasource is any one of
     * the given names.
     */
    public SearchDTO<OlapMasterQuery> queryPublished(String organId, List<String> datasources) {
        return super.query((QueryImpl) (new QueryImpl()
                .field("organId").equal(organId)
                .field("published").equal(true)
                .field("datasource").in(datasources)
                .retrievedFields(false, "widget")));
    }

    @Override
    public void init() {
        // The compound indexes list fields in the order the lookups above filter on them, for
        // example organId,datasource,name for loadByName and organId,datasource for the paged
        // query.
        ensureIndex("organId");
        ensureIndex("published");
        ensureIndex("organId,name");
        ensureIndex("organId,datasource");
        ensureIndex("organId,datasource,published");
        ensureIndex("organId,datasource,name");
    }


    @Override
    protected Class<OlapMasterQuery> getClassConvetor() {
        return OlapMasterQuery.class;
    }
    
}
