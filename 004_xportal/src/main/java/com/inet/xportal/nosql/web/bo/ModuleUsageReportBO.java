/*
 * Stores module usage reports in "icloudplatform-usage-report", with the usercode field as the
 * per-report key that the ModuleUsageBase logic reads through fieldName and getFieldValue.
 */
package com.inet.xportal.nosql.web.bo;

import com.inet.xportal.cloud.bo.ModuleUsageBase;
import com.inet.xportal.nosql.web.bf.MagicContentBF;
import com.inet.xportal.nosql.web.model.ModuleUsageReport;
import com.inet.xportal.web.interfaces.BeanInitiateInvoke;

import javax.inject.Inject;
import javax.inject.Named;

@Named("ModuleUsageReportBO")
public class ModuleUsageReportBO extends ModuleUsageBase<ModuleUsageReport> implements BeanInitiateInvoke {

    @Inject
    protected ModuleUsageReportBO(MagicContentBF businessFacade) {
        super(businessFacade, "icloudplatform-usage-report");
    }

    /**
     * Names the stored field whose value getFieldValue supplies from each report.
     */
    protected String fieldName() {
        return "usercode";
    }

    @Override
    protected String getFieldValue(ModuleUsageReport report) {
        return report.getUsercode();
    }

    protected Class<ModuleUsageReport> getClassConvetor() {
        return ModuleUsageReport.class;
    }

    /**
     * Each index starts with module and usercode, then year followed by hour, month, week or day,
     * one per grouping of the reports.
     */
    @Override
    public void init() {
        ensureIndex("module,usercode,year,day,hour");
        ensureIndex("module,usercode,year,month");
        ensureIndex("module,usercode,year,week");
        ensureIndex("module,usercode,year,day");
    }
}
