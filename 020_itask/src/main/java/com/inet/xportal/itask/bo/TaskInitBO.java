package com.inet.xportal.itask.bo;

import com.inet.xportal.report.bo.ReportTemplateBO;
import com.inet.xportal.report.model.ReportTemplate;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.interfaces.BeanInitiateInvoke;
import com.inet.xportal.web.util.MimeTypeUtil;
import com.inet.xportal.web.util.ResourceUtil;

import javax.inject.Inject;
import javax.inject.Named;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Named("TaskInitBO")
public class TaskInitBO implements BeanInitiateInvoke {

    private static final Logger logger = LoggerFactory
                                               .getLogger(TaskInitBO.class);
    @Inject
    private ReportTemplateBO    templateBO;

    /**
     * Failures are caught and only logged, so bean initialisation continues even if template
     * registration fails.
     */
    @Override
    public void init() {
        try {
            // the site of this server, which the start has made current (the first cached key may be
            // the platform's own "xsite" site)
            final String site = WebContext.INSTANCE.cache().getSiteID();
            logger.debug("init template with site: {}", site);
            this.addTemplate("Task", site, "Báo cáo công việc");
            this.addTemplate("History", site, "Báo cáo xử lý");
            this.addTemplate("Request", site, "Báo cáo hồ sơ");
        } catch (final Throwable e) {
            TaskInitBO.logger.error("TaskInitBO init ... error: {} =>", e);
        }
    }

    /**
     * The template file is read from the resource path EXCEL-TEMP/<type>Report.xls. The type
     * string must match that file name. The shipped files are jxls 2 templates.
     */
    private void addTemplate(String type, String site, String description) {
        ReportTemplate newTempt = new ReportTemplate();
        newTempt.setApplication("XGate");
        newTempt.setModule("Report");
        newTempt.setType(type);
        newTempt.setName(type + "Report.xls");
        newTempt.setDescription(description);
        newTempt.setSite(site);
        newTempt.setVersion(2);
        String resource = "EXCEL-TEMP/" + type + "Report.xls";
        this.templateBO.add(newTempt, ResourceUtil
                .getResourceAsInputStream(resource), MimeTypeUtil
                .getMimeTypeByFile(resource));
    }
}
