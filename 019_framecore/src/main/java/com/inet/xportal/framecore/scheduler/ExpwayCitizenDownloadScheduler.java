/*
 * Scheduled job that finds waiting packages for every site's firm and for each sub firm profile,
 * then downloads them in the background. For each site it loads the firm by domain and asks the
 * Camel BO for packages waiting under the "EXPWAY-FRAME-FACTORY" name. It starts one new thread
 * running EDXMLDownloadRunable for each firm or sub firm whose list is non-empty. The same factory
 * name is passed to the runnable, which uses it to look up the registered exchange endpoint.
 */
package com.inet.xportal.framecore.scheduler;

import com.inet.xportal.camel.bo.CamelUtilBO;
import com.inet.xportal.camel.data.UndeliveryPackage;
import com.inet.xportal.camel.util.CamelUtil;
import com.inet.xportal.framecore.util.TaskRequestUtils;
import com.inet.xportal.module.web.bo.FirmProfileBO;
import com.inet.xportal.module.web.model.FirmProfileModel;
import com.inet.xportal.nosql.web.bo.SiteBO;
import com.inet.xportal.nosql.web.bo.SubFirmProfileBO;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.nosql.web.model.SiteDataModel;
import com.inet.xportal.nosql.web.model.SubFirmProfile;
import com.inet.xportal.nosql.web.scheduler.SchedulerBizBase;
import com.inet.xportal.web.annotation.XPortalCronExpression;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Named;

import net.sf.json.JSONObject;

import org.apache.shiro.util.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Starts downloading the waiting content of every site and its sub firms
 * from the source
 *
 */
@Named("ExpwayCitizenDownloadScheduler")
@XPortalCronExpression(expression = "-1")
public class ExpwayCitizenDownloadScheduler extends SchedulerBizBase {

    private static final Logger logger = LoggerFactory.getLogger(ExpwayCitizenDownloadScheduler.class);
    @Inject
    private FirmProfileBO profileBO;
    @Inject
    private SubFirmProfileBO subfirmBO;
    @Inject
    private SiteBO siteBO;
    @Inject
    private CamelUtilBO camelBO;

    @Override
    protected void biz(JSONObject parameter) {
        logger.debug("ExpwayCitizenDownloadScheduler is running...");
        SearchDTO sites = siteBO.query();
        if (sites != null && sites.getTotal() > 0) {
            for (SiteDataModel site : (List<SiteDataModel>) sites.getItems()) {
                FirmProfileModel firm = profileBO.loadByDomain(site.getFirmContext(), site.getCloudDomain());
                List<UndeliveryPackage> undelivered = this.camelBO.packageWaiting(CamelUtil.firmBuilder(firm), "EXPWAY-FRAME-FACTORY");
                // A null or empty result means there is nothing to download for the site's own
                // firm, but its sub firms are still checked below.
                if (!CollectionUtils.isEmpty(undelivered)) {
                    logger.debug("download content of {}", firm.getName());
                    // The waiting list is copied into a new ArrayList so each thread works on its
                    // own list, and the firm register is built with a null sub firm profile
                    // because this is the site's own firm.
                    new Thread(new EDXMLDownloadRunable(camelBO, CamelUtil.firmBuilder(firm), TaskRequestUtils.loadFirmRegister(site, firm, null), 
                            "EXPWAY-FRAME-FACTORY", new ArrayList<>(undelivered))).start();
                }

                // Sub firm profiles are queried once per site, and each one is combined with the
                // current site and firm to build its own firm model.
                SearchDTO list = this.subfirmBO.query();
                if (list != null && list.getTotal() > 0) {
                    for (SubFirmProfile profile : (List<SubFirmProfile>) list.getItems()) {
                        FirmProfileModel subfirm = TaskRequestUtils.subfirmBuilder(site, firm, profile);
                        List<UndeliveryPackage> undeliverys = this.camelBO.packageWaiting(CamelUtil.firmBuilder(subfirm), "EXPWAY-FRAME-FACTORY");
                        if (!CollectionUtils.isEmpty(undeliverys)) {
                            logger.debug("download content of {}", profile.getName());
                            // Works as for the main firm, except that the firm register is built
                            // with the sub firm profile.
                            new Thread(new EDXMLDownloadRunable(camelBO, CamelUtil.firmBuilder(subfirm), TaskRequestUtils.loadFirmRegister(site, firm, profile), "EXPWAY-FRAME-FACTORY", new ArrayList<>(undeliverys))).start();
                        }
                    }
                }
            }
        }

    }

}
