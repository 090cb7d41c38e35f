package com.inet.xportal.nosql.web;

import static com.inet.xportal.nosql.web.AccountAdministrationTest.params;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.inet.xportal.nosql.web.bo.FirmFeeServiceBO;
import com.inet.xportal.nosql.web.bo.RecordLogBO;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.nosql.web.model.FirmFeeService;
import com.inet.xportal.test.PlatformTestSupport;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.model.RecordLogModel;
import com.inet.xportal.web.model.SchedulerModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;

/** Scheduler administration, audit reports, the paid-service check and the diagnostic endpoint. */
public class OperationsTest {

    @After
    public void logout() {
        PlatformTestSupport.anonymous();
    }

    @Test
    @SuppressWarnings("unchecked")
    public void cronJobsAreRegisteredAtStart() {
        AccountAdministrationTest.firmAdmin();
        List<String> names = new ArrayList<>();
        for (SchedulerModel model : ((SearchDTO<SchedulerModel>) PlatformTestSupport.service("systemschedulerlist", params())).getItems()) {
            names.add(model.getBeanName());
        }
        assertTrue(names.toString(), names.containsAll(Arrays.asList("OrganizationSizeScheduler", "TemporaryFileCleanerScheduler")));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void sessionReportFiltersByUser() {
        AccountAdministrationTest.firmAdmin();
        RecordLogModel log = new RecordLogModel();
        log.setUsercode("t004u");
        log.setApplication("mail");
        log.setModified(System.currentTimeMillis());
        WebContext.INSTANCE.cache().getBean(RecordLogBO.class).add(log);

        SearchDTO<RecordLogModel> report = (SearchDTO<RecordLogModel>) PlatformTestSupport.service("systemsessionreport", params("user", "t004u"));
        assertEquals(1, report.getItems().size());
        assertEquals("mail", report.getItems().get(0).getApplication());
        assertEquals(0, ((SearchDTO<?>) PlatformTestSupport.service("systemsessionreport", params("user", "nobody"))).getItems().size());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void paidServicesOfTheFirmAreListed() {
        AccountAdministrationTest.firmAdmin();
        String firm = PlatformTestSupport.action(params()).getFirmPrefix();
        WebContext.INSTANCE.cache().getBean(FirmFeeServiceBO.class).registered(firm, "t004-sms");
        SearchDTO<FirmFeeService> paid = (SearchDTO<FirmFeeService>) PlatformTestSupport.service("firmservicefeepaid", params());
        assertTrue(paid.getItems().stream().anyMatch(fee -> "t004-sms".equals(fee.getService())));
        assertTrue(WebContext.INSTANCE.cache().getBean(FirmFeeServiceBO.class).existed(firm, "t004-sms"));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void odfFormatIsFoundByMediaType() {
        Map<String, Object> format = (Map<String, Object>) PlatformTestSupport.service("systemodfformat",
                params("mimetype", "application/vnd.oasis.opendocument.text"));
        assertEquals("odt", format.get("extension"));
        assertEquals("xlsx", ((Map<String, Object>) PlatformTestSupport.service("systemodfformat", params())).get("extension"));
    }
}
