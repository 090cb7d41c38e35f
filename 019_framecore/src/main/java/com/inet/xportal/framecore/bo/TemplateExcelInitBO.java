/*
 * Seeds one report template for each row of a fixed table. init walks the table, builds a resource
 * path from each type code and opens it, fills a ReportTemplate record, then passes the record and
 * the open stream to the injected ReportTemplateBO. templateBO must be injected before init runs.
 * Each row is handled on its own, so a failure is logged and the loop goes on to the next type.
 */
package com.inet.xportal.framecore.bo;

import com.inet.xportal.report.bo.ReportTemplateBO;
import com.inet.xportal.report.model.ReportTemplate;
import com.inet.xportal.web.util.MimeTypeUtil;
import com.inet.xportal.web.util.ResourceUtil;

import java.io.InputStream;

import javax.inject.Inject;
import javax.inject.Named;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Excel 模板初始化<br>
 * Seeds the Excel templates of the one-stop office reports (the onegate*excel services) from the
 * resources EXCEL-TEMP/OneGate&lt;type&gt;Report.xls; a type whose resource is not shipped is skipped.
 */
@Named("TemplateExcelInitBO")
public class TemplateExcelInitBO {

    private static final Logger logger = LoggerFactory.getLogger(TemplateExcelInitBO.class);

    /**
     * Each row is {type code, description}. The code goes into both the resource path and the
     * stored name, so "Detail" gives EXCEL-TEMP/OneGateDetailReport.xls.
     */
    private static final String[][] TEMPLATES = {
        {"CheckList", "Checklist report"},
        {"Detail", "Detail report"},
        {"Record", "Record book"},
        {"Refuse", "Refused records report"},
        {"Summary", "Summary report"},
        {"Task", "Task report"}
    };

    @Inject
    private ReportTemplateBO templateBO;

    public void init() {
        for (String[] item : TEMPLATES) {
            String resource = "EXCEL-TEMP/OneGate" + item[0] + "Report.xls";
            try {
                InputStream input = ResourceUtil.getResourceAsInputStream(resource);
                // A null stream means the resource is absent. It is logged at debug level and is
                // not an error.
                if (input == null) {
                    logger.debug("Template {} is not shipped.", resource);
                    continue;
                }
                ReportTemplate template = new ReportTemplate();
                template.setApplication("XGate");
                template.setModule("OneGate");
                template.setType(item[0]);
                template.setName("OneGate" + item[0] + "Report.xls");
                template.setDescription(item[1]);
                template.setSite("");
                // The MIME type comes from the resource path's file name, so every row gets the
                // type of an .xls file.
                templateBO.add(template, input, MimeTypeUtil.getMimeTypeByFile(resource));
            } catch (Throwable ex) {
                logger.error("Template {} init fail: {}", resource, ex);
            }
        }
    }
}
