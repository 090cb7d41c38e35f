/*
 * Base for OLAP query helpers that build OlapMasterQuery records under a fixed organ id and work
 * out which datasource an analytics type reads from. Subclasses supply getAnalyticsType.
 * datasource() looks up the SupervisorSubmit for that type once and caches the answer in ds.
 */
package com.inet.xportal.thesis.bo;

import com.inet.xportal.thesis.biolap.Aggregator;
import com.inet.xportal.thesis.model.OlapMasterQuery;
import com.inet.xportal.thesis.model.SupervisorSubmit;
import com.inet.xportal.thesis.utils.KafkaConfigure;

import javax.inject.Inject;

import org.apache.shiro.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class OlapQueryAbstract {
    protected static final Logger logger = LoggerFactory.getLogger(OlapQueryAbstract.class);
    @Inject
    private SupervisorSubmitBO submitBO;
    
    private String ds = null;
    
    protected abstract String getAnalyticsType();
    
    protected final String measureName(Aggregator.Metric metric, String dim) {
        return KafkaConfigure.measureName(metric, dim);
    }
    
    protected final OlapMasterQuery masterQuery(String name) {
        return masterQuery(name, name);
    }
    
    protected final String masterOrganId() {
        return "CLOUD-MNGM";
    }
    
    protected final OlapMasterQuery masterQuery(String name, String brief) {
        OlapMasterQuery master = new OlapMasterQuery();
        master.setOrganId(masterOrganId());
        master.setDatasource(datasource());
        master.setName(name);
        if (StringUtils.hasLength(brief)) {
            master.setBrief(brief);
        }
        return master;
    }
    
    protected final String datasource() {
        // Falls back to the analytics type itself when no submit exists or its datasource
        // attribute is empty. Once resolved, ds is kept for the life of the instance and never
        // reloaded, so later changes to the submit are not seen.
        if (!StringUtils.hasLength(ds)) {
            SupervisorSubmit submit = submitBO.loadByAnalyticType(getAnalyticsType());
            ds = submit != null ? submit.getAttribute().getString("datasource") : getAnalyticsType();
            ds = StringUtils.hasLength(ds) ? ds : getAnalyticsType();
        }
        return ds;
    }
}
