package com.inet.xportal.itask.bo;

import com.inet.xportal.report.bo.ReportTemplateBO;
import com.inet.xportal.report.model.ReportTemplate;
import com.inet.xportal.web.cache.SiteManager;
import com.inet.xportal.web.interfaces.BeanInitiateInvoke;
import com.inet.xportal.web.util.MimeTypeUtil;
import com.inet.xportal.web.util.ResourceUtil;

import java.util.Iterator;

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
        String site = "";
        try {
            // Only the first key of the site cache is used, and only if its item is non-null.
            // Otherwise site stays as initialised.
            if (SiteManager.INSTANCE.cache().cacheSize() > 0) {
                // only the first cached site is considered
                final Iterator<?> keys = SiteManager.INSTANCE.cache().getKeys().iterator();
                if (keys.hasNext()) {
                    final String key = (String) keys.next();
                    if (SiteManager.INSTANCE.cache().getItem(key) != null) {
                        site = key;
                    }
                }
            }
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
     * string must match that file name.
     */
    private void addTemplate(String type, String site, String description) {
        ReportTemplate newTempt = new ReportTemplate();
        newTempt.setApplication("XGate");
        newTempt.setModule("Report");
        newTempt.setType(type);
        newTempt.setName(type + "Report.xls");
        newTempt.setDescription(description);
        newTempt.setSite(site);
        String resource = "EXCEL-TEMP/" + type + "Report.xls";
        this.templateBO.add(newTempt, ResourceUtil
                .getResourceAsInputStream(resource), MimeTypeUtil
                .getMimeTypeByFile(resource));
    }
}
