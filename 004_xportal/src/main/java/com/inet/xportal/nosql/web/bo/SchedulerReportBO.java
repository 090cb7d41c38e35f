/*
 * Records scheduler runs in the "icloudplatform-scheduler-report" collection through
 * MagicContentBO. Each report call builds a SchedulerReport with the bean name, status, message
 * and the current time in milliseconds, and stores it as a new record, so repeated reports
 * accumulate. init indexes beanName alone and beanName with status.
 */
package com.inet.xportal.nosql.web.bo;

import com.inet.xportal.nosql.web.bf.MagicContentBF;
import com.inet.xportal.nosql.web.model.SchedulerReport;
import com.inet.xportal.web.interfaces.BeanInitiateInvoke;

import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import net.sf.json.JSONObject;

@Named("SchedulerReportBO")
public class SchedulerReportBO extends MagicContentBO<SchedulerReport> implements BeanInitiateInvoke {

    /**
     * Shared by all instances; it tells the base class to convert the "parameter" child as a
     * JSONObject.
     */
    static Map<String, Class<?>> childrenConvert = new HashMap<String, Class<?>>();

    static {
        childrenConvert.put("parameter", JSONObject.class);
    }

    @Inject
    public SchedulerReportBO(MagicContentBF magicContentBF) {
        super(magicContentBF, "icloudplatform-scheduler-report");
    }

    public void report(String beanName, String status, String message) {
        SchedulerReport model = new SchedulerReport();
        model.setBeanName(beanName);
        model.setMessage(message);
        model.setStatus(status);
        model.setTimeReport(System.currentTimeMillis());
        super.add(model);
    }

    /**
     * Same as the three-argument report, but also stores the JSON parameter object.
     */
    public void report(String beanName, String status, String message, JSONObject para) {
        SchedulerReport model = new SchedulerReport();
        model.setBeanName(beanName);
        model.setMessage(message);
        model.setStatus(status);
        model.setParameter(para);
        model.setTimeReport(System.currentTimeMillis());
        super.add(model);
    }

    @Override
    protected Class<SchedulerReport> getClassConvetor() {
        return SchedulerReport.class;
    }

    @Override
    public void init() {
        ensureIndex("beanName");
        ensureIndex("beanName,status");
    }

    @Override
    protected Map<String, Class<?>> childrenConvertMap() {
        return childrenConvert;
    }
}
