/*
 * Stores OLAP analytics dashboards in the "olap-analytics" collection, keyed by organisation and
 * name. add acts as an upsert that only overwrites unpublished dashboards. The query and load
 * methods exclude the heavy widget (and, for lists, layout) fields. Those restricted to
 * datasources return only published records. inused checks whether any dashboard of an
 * organisation references a given master source. The nested dependency and masters fields are
 * converted into OlapDepend and OlapSource.
 */
package com.inet.xportal.thesis.bo;

import com.inet.xportal.nosql.web.bf.MagicContentBF;
import com.inet.xportal.nosql.web.bo.MagicContentBO;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.thesis.biolap.data.OlapDepend;
import com.inet.xportal.thesis.biolap.data.OlapSource;
import com.inet.xportal.thesis.model.OlapAnalytics;
import com.inet.xportal.web.context.ContentContext;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.BeanInitiateInvoke;
import com.inet.xportal.xdb.business.BaseDBStore;
import com.inet.xportal.xdb.query.Query;
import com.inet.xportal.xdb.query.impl.QueryImpl;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

@Named("OlapAnalyticsBO")
public class OlapAnalyticsBO extends MagicContentBO<OlapAnalytics> implements BeanInitiateInvoke {

    private static final Map<String, Class<?>> children = new HashMap<String, Class<?>>(); 
    
    static {
        children.put("dependency", OlapDepend.class);
        children.put("masters", OlapSource.class);
    }
    
    @Inject
    protected OlapAnalyticsBO(
            @ContentContext(context = "CloudThesis") MagicContentBF contentBF) {
        super(contentBF, "olap-analytics");
    }

    /**
     * An existing dashboard with the same organisation and name is replaced by the model only
     * while unpublished; a published one is left untouched. Its UUID is returned in both cases.
     * Only a new name creates a record.
     */
    @Override
    public String add(OlapAnalytics model) throws WebOSBOException {
        OlapAnalytics olapAnalytics = this.loadByName(model.getOrganId(), model.getName());
        if(olapAnalytics != null)
        {
            if(!olapAnalytics.isPublished())
            {
                model.setName(olapAnalytics.getName());
                super.update(olapAnalytics.getUuid(), model);
            }
            return olapAnalytics.getUuid();
        }
        else
        {
            return super.add(model);
        }
    }
    
    /**
     * The widget field is excluded, so the returned record has no widget content.
     */
    public OlapAnalytics loadByName(String organ, String name)
    {
        return super.load((QueryImpl) new QueryImpl()
                .field("organId").equal(organ)
                .field("name").equal(name)
                .retrievedFields(false, "widget"));
    }
    
    /**
     * Offset and limit apply only when positive; zero or a negative value means no offset or no
     * limit.
     */
    public SearchDTO<OlapAnalytics> query(String organId, int skip, int limit)
    {
        Query query = new QueryImpl()
                .field("organId").equal(organId)
                .retrievedFields(false, "widget", "layout");
        if(skip > 0)
        {
            query.offset(skip);
        }
        if(limit > 0)
        {
            query.limit(limit);
        }
        return super.query((QueryImpl) query);
    }
    
    /**
     * Lists published dashboards whose datasource is in the list, without widget and layout.
     */
    public SearchDTO<OlapAnalytics> query(List<String> datasources) {
        return super.query((QueryImpl) new QueryImpl()
            .field("published").equal(true)
            .field("datasource").in(datasources)
            .retrievedFields(false, "widget", "layout"));
    }
    
    /**
     * Returns null unless the record with this id is also published and has a datasource in the
     * list.
     */
    public OlapAnalytics loadById(String id, List<String> datasources) {
        return super.load((QueryImpl) new QueryImpl()
                .field("_id").equal(BaseDBStore.getId(id))
                .field("published").equal(true)
                .field("datasource").in(datasources)
                .retrievedFields(false, "widget"));
    }
    
    /**
     * True when any dashboard of the organisation has an entry in masters with this OLAP ID.
     */
    public boolean inused(String organId, String olapId)
    {
        return super.count(new QueryImpl()
                .field("organId").equal(organId)
                .field("masters.olapID").equal(olapId)) > 0;
    }

    /**
     * The indexes match the organisation, name, datasource/published and masters.olapID queries
     * above.
     */
    public void init() {
        ensureIndex("organId");
        ensureIndex("datasource,published");
        ensureIndex("organId,name");
        ensureIndex("organId,masters.olapID");
    }

    protected Map<String, Class<?>> childrenConvertMap() {
        return children;
    }

    protected Class<OlapAnalytics> getClassConvetor() {
        return OlapAnalytics.class;
    }
}
