/*
 * Calls the three billing data services through PlatformTestSupport.service and checks the results
 * against the stored BillingHistoryBO and UserQuotationBO beans. A quotation is registered, then
 * read back through its BO and through the quota service. Three history entries are then added
 * directly and the report is paged by client and time window. Another test runs the report without
 * an end time, and the last one checks that the "admin" account is refused by each of the three
 * services. @After logs out after each test so that no login carries over to the next test.
 */
package com.inet.xportal.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.inet.xportal.billing.bo.BillingHistoryBO;
import com.inet.xportal.billing.bo.UserQuotationBO;
import com.inet.xportal.billing.model.BillingHistory;
import com.inet.xportal.billing.model.UserQuotation;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.test.PlatformTestSupport;
import com.inet.xportal.web.cache.CloudAASService;
import com.inet.xportal.web.context.WebContext;

import java.util.HashMap;
import java.util.Map;

import org.apache.shiro.authz.UnauthorizedException;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/** 008 jobs: register a client quotation; billing history and quota report. */
public class BillingServicesTest {

    @BeforeClass
    public static void accounts() {
        PlatformTestSupport.platform();
        // Added once for the whole class, with the roles given as one comma-separated string.
        CloudAASService.INSTANCE.cache().addAccount("billadmin", "bill-secret".toCharArray(),
                "smartcloud_firm_admin,smartcloud_billing,smartcloud_community");
    }

    @After
    public void logout() {
        PlatformTestSupport.anonymous();
    }

    @Test
    @SuppressWarnings("unchecked")
    public void registerQuotationThenQuotaAndBillingReport() throws Exception {
        PlatformTestSupport.login("billadmin", "bill-secret");
        Map<String, Object> params = new HashMap<>();
        params.put("clientID", "acme@cloud.test");
        params.put("clientName", "Acme");
        params.put("serviceID", "storage");
        // The quotation arrives as the string "120.5" and is stored as a float, so it is compared
        // with a tolerance.
        params.put("quotation", "120.5");
        UserQuotation qo = (UserQuotation) PlatformTestSupport.service("cloudbillingregister", params);
        assertEquals("acme@cloud.test", qo.getClientID());

        UserQuotationBO quotaBO = WebContext.INSTANCE.cache().getBean("BillingUserQuotationBO", UserQuotationBO.class);
        // Looked up by client and service; the uuid must match the one the register service
        // returned.
        UserQuotation stored = quotaBO.loadByServiceOfClient("acme@cloud.test", "storage");
        assertEquals(qo.getUuid(), stored.getUuid());
        assertEquals(120.5f, stored.getQuotation(), 0.001f);

        Map<String, Object> query = new HashMap<>();
        query.put("clientID", "acme@cloud.test");
        SearchDTO<UserQuotation> quota = (SearchDTO<UserQuotation>) PlatformTestSupport.service("cloudbillingquota", query);
        assertEquals(1, quota.getItems().size());
        assertEquals("storage", quota.getItems().get(0).getServiceID());

        // billing history is written by the notify part; the report pages it by client and time window
        BillingHistoryBO historyBO = WebContext.INSTANCE.cache().getBean("BillingHistoryBO", BillingHistoryBO.class);
        // With the window 500 to 5000 set below, the entries at 1000 and 2000 are kept and 9000 is
        // dropped, giving 2 items.
        for (long time : new long[] { 1000L, 2000L, 9000L }) {
            BillingHistory history = new BillingHistory();
            history.setClientID("acme@cloud.test");
            history.setServiceID("storage");
            history.setSpentAmount(10f);
            history.setTransactionTime(time);
            historyBO.add(history);
        }
        query.put("fromTime", "500");
        query.put("toTime", "5000");
        SearchDTO<BillingHistory> report = (SearchDTO<BillingHistory>) PlatformTestSupport.service("cloudbillingreport", query);
        assertEquals(2, report.getItems().size());
        // The query map is reused, so clientID and the time window still apply; with pageNumber 1
        // and pageSize 1, the test expects only the entry at 2000.
        query.put("pageNumber", "1");
        query.put("pageSize", "1");
        report = (SearchDTO<BillingHistory>) PlatformTestSupport.service("cloudbillingreport", query);
        assertEquals(1, report.getItems().size());
        assertEquals(2000L, report.getItems().get(0).getTransactionTime());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void reportWithoutAnEndTimeListsTheClientsBilling() throws Exception {
        PlatformTestSupport.login("billadmin", "bill-secret");
        BillingHistory history = new BillingHistory();
        // A separate client id, so the report holds only this entry however many histories other
        // tests have written.
        history.setClientID("open-end@cloud.test");
        history.setServiceID("storage");
        history.setSpentAmount(5f);
        history.setTransactionTime(System.currentTimeMillis());
        WebContext.INSTANCE.cache().getBean("BillingHistoryBO", BillingHistoryBO.class).add(history);
        // no toTime: the report has no upper bound
        SearchDTO<BillingHistory> report = (SearchDTO<BillingHistory>) PlatformTestSupport.service("cloudbillingreport",
                PlatformTestSupport.params("clientID", "open-end@cloud.test"));
        assertEquals(1, report.getItems().size());
    }

    @Test
    public void billingServicesNeedTheirRoles() {
        PlatformTestSupport.login("admin", "admin-secret");
        for (String service : new String[] { "cloudbillingregister", "cloudbillingquota", "cloudbillingreport" }) {
            try {
                // Each service must throw UnauthorizedException before doing any work; returning
                // normally fails the test.
                PlatformTestSupport.service(service, new HashMap<String, Object>());
                fail(service + " answered a user without the firm_admin/billing role");
            } catch (UnauthorizedException expected) {
            }
        }
    }
}
