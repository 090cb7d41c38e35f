/*
 * Keeps a registry of master chart names in "olap-master-chart", in which add never creates a
 * second record with the same name. An existing match returns its UUID unchanged. add(String) goes
 * through the same check.
 */
package com.inet.xportal.thesis.bo;

import com.inet.xportal.nosql.web.bf.MagicContentBF;
import com.inet.xportal.nosql.web.bo.MagicContentBO;
import com.inet.xportal.thesis.model.OlapMasterChart;
import com.inet.xportal.web.context.ContentContext;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.BeanInitiateInvoke;
import com.inet.xportal.xdb.query.impl.QueryImpl;

import javax.inject.Inject;
import javax.inject.Named;

@Named("OlapMasterChartBO")
public class OlapMasterChartBO extends MagicContentBO<OlapMasterChart> implements BeanInitiateInvoke {

    @Inject
    protected OlapMasterChartBO(
            @ContentContext(context = "CloudThesis") MagicContentBF contentBF) {
        super(contentBF, "olap-master-chart");
    }
    
    /**
     * Wraps the name and delegates to the overridden add, so deduplication applies here too.
     */
    public String add(String name) throws WebOSBOException {
        OlapMasterChart chart = new OlapMasterChart();
        chart.setName(name);
        return this.add(chart);
    }

    @Override
    public String add(OlapMasterChart model) throws WebOSBOException {
        OlapMasterChart chart = super.load(new QueryImpl()
                .field("name").equal(model.getName()));
        if(chart != null) {
            return chart.getUuid();
        }
        else {
            return super.add(model);
        }
    }

    /**
     * Indexes name because every add queries by it.
     */
    public void init() {
        ensureIndex("name");
    }

    protected Class<OlapMasterChart> getClassConvetor() {
        return OlapMasterChart.class;
    }
}
