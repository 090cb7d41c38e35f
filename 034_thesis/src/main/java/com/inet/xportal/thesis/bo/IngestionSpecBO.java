/*
 * Stores ingestion specs in the "ingestion-spec" collection of the CloudThesis content context. It
 * looks them up and counts them by datasource and collects distinct datasource names across
 * applications. The dataSchema field is converted as a JSONObject, and init creates indexes for
 * the datasource and application queries.
 */
package com.inet.xportal.thesis.bo;

import com.inet.xportal.nosql.web.bf.MagicContentBF;
import com.inet.xportal.nosql.web.bo.MagicContentBO;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.thesis.model.IngestionSpec;
import com.inet.xportal.web.context.ContentContext;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.BeanInitiateInvoke;
import com.inet.xportal.xdb.query.impl.QueryImpl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import net.sf.json.JSONObject;

@Named("IngestionSpecBO")
public class IngestionSpecBO extends MagicContentBO<IngestionSpec> implements BeanInitiateInvoke {

    /**
     * Maps a nested field name to the class it is converted into, returned by childrenConvertMap.
     */
    private static final Map<String, Class<?>> children = new HashMap<String, Class<?>>(); 
    
    static {
        children.put("dataSchema", JSONObject.class);
    }
    
    @Inject
    protected IngestionSpecBO(
            @ContentContext(context = "CloudThesis") MagicContentBF contentBF) {
        super(contentBF, "ingestion-spec");
    }
    
    /**
     * Appends to destination the datasource of each spec owned by the given applications or by
     * CLOUD-MNGM, skipping names already present. Example: destination ["a"] and specs with
     * datasources a, b, b leave ["a", "b"]. The applications collection is copied, so the caller's
     * collection never gets CLOUD-MNGM added.
     */
    public void datasource(Collection<String> applications, List<String> destination)
    {
        List<String> sourceApps = new ArrayList<>(applications);
        sourceApps.add("CLOUD-MNGM");
        final SearchDTO<IngestionSpec> result = super.query(new QueryImpl()
                .field("application").in(sourceApps));
        if(result != null && result.getTotal() > 0)
        {
            for(IngestionSpec ingestion : (List<IngestionSpec>) (List) result.getItems())
            {
                if(!destination.contains(ingestion.getDatasource()))
                {
                    destination.add(ingestion.getDatasource());
                }
            }
        }
    }
    
    /**
     * Despite the name, this matches on the datasource field.
     */
    public IngestionSpec loadByName(String datasource) throws WebOSBOException {
        return super.load(new QueryImpl()
            .field("datasource").equal(datasource));
    }
    
    public boolean exists(String datasource) throws WebOSBOException {
        return super.count(new QueryImpl()
            .field("datasource").equal(datasource)) > 0;
    }

    /**
     * The indexes cover datasource lookups, application queries and their combination.
     */
    public void init() {
        ensureIndex("datasource");
        ensureIndex("datasource,application");
        ensureIndex("application");
    }

    protected Map<String, Class<?>> childrenConvertMap() {
        return children;
    }

    protected Class<IngestionSpec> getClassConvetor() {
        return IngestionSpec.class;
    }
}
