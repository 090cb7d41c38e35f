package com.inet.xportal.framecore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.inet.xportal.design.bo.DesignPageBO;
import com.inet.xportal.design.model.DesignPage;
import com.inet.xportal.expressway.bo.ExpwayUtilBO;
import com.inet.xportal.expressway.model.UserProfile;
import com.inet.xportal.framecore.bo.AdditionalDictionaryBO;
import com.inet.xportal.framecore.bo.ExpFramePaymentBO;
import com.inet.xportal.framecore.bo.FirmProcedureBO;
import com.inet.xportal.framecore.model.AdditionalDictionary;
import com.inet.xportal.framecore.bo.RecordProcessBO;
import com.inet.xportal.framecore.bo.ReportSummaryBO;
import com.inet.xportal.framecore.model.ExpwayOrganization;
import com.inet.xportal.framecore.model.RecordProcess;
import com.inet.xportal.framecore.model.ReportSummary;
import com.inet.xportal.framecore.service.DeptWorkflowNodeEventService;
import com.inet.xportal.itask.message.NodeMessage;
import com.inet.xportal.itask.bo.TaskRequestBO;
import com.inet.xportal.itask.model.TaskHistory;
import com.inet.xportal.itask.model.TaskRequest;
import com.inet.xportal.framecore.model.FirmProcedure;
import com.inet.xportal.framecore.model.PaymentRequest;
import com.inet.xportal.itask.bo.AdditionalPackageBO;
import com.inet.xportal.itask.model.AdditionalPackage;
import com.inet.xportal.module.web.bo.FirmProfileBO;
import com.inet.xportal.module.web.model.FirmProfileModel;
import com.inet.xportal.nosql.web.bo.SiteBO;
import com.inet.xportal.nosql.web.cache.PairValueManager;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.nosql.web.model.SiteDataModel;
import com.inet.xportal.test.PlatformTestSupport;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.cache.CloudAASService;
import com.inet.xportal.web.cache.DataServiceManager;
import com.inet.xportal.web.cache.SiteManager;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.data.DataServiceDTO;
import com.inet.xportal.web.data.PageDTO;
import com.inet.xportal.web.data.SiteDTO;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.interfaces.WebDataService;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import net.sf.json.JSONObject;
import net.sf.json.JSONSerializer;

import org.apache.shiro.authz.UnauthorizedException;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The one-stop office's jobs, on the office site of a firm (organ-1) the test stores, for its staff. */
public class OneGateJobsTest {

    private static String siteID;

    @Before
    public void staff() {
        PlatformTestSupport.platform();
        CloudAASService.INSTANCE.cache().addAccount("clerk", "pw".toCharArray(),
                "smartcloud_firm_user,smartcloud_xgate_admin,smartcloud_receiver,smartcloud_userreport");
        PlatformTestSupport.login("clerk", "pw");
        if (siteID == null) {
            SiteDataModel site = new SiteDataModel();
            site.setName("Town office");
            site.setOrganiId("organ-1");
            site.setFirmContext("onegate");
            site.setCloudDomain("town.example");
            siteID = WebContext.INSTANCE.cache().getBean(SiteBO.class).add(site);
            SiteManager.INSTANCE.cache().setItem(siteID, new SiteDTO(siteID, "smartcloud", "/town"));
            FirmProfileModel firm = new FirmProfileModel();
            firm.setName("Town office");
            firm.setOrganiId("organ-1");
            firm.setFirmContext("onegate");
            firm.setCloudDomain("town.example");
            WebContext.INSTANCE.cache().getBean(FirmProfileBO.class).add(firm);
        }
    }

    @After
    public void logout() {
        PlatformTestSupport.anonymous();
    }

    private static Map<String, Object> params(String... kv) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            map.put(kv[i], kv[i + 1]);
        }
        return map;
    }

    /** Calls a service on a page of the office site, as that site's page request does. */
    private static Object service(String name, Map<String, Object> params) {
        return service(name, params, siteAction(params));
    }

    private static AbstractBaseAction siteAction(Map<String, Object> params) {
        AbstractBaseAction plain = PlatformTestSupport.action(params);
        return new AbstractBaseAction(new PageDTO(siteID, "page", "/onegate", false), plain.getWebScope(), params,
                plain.getHttpServletRequest(), plain.getHttpServletResponse());
    }

    private static Object service(String name, Map<String, Object> params, AbstractBaseAction action) {
        DataServiceDTO service = DataServiceManager.INSTANCE.cache().getItem(name);
        DataServiceMarker marker = (DataServiceMarker) WebContext.INSTANCE.cache().getBean(name, service.getClazz());
        WebDataService result = marker.execution(action, service, new HashMap<String, Object>(params));
        return result == null ? null : result.getData();
    }

    @Test
    public void ownProcedureIsAddedToTheFirmsCatalogue() {
        long before = ((SearchDTO<?>) service("onegatefirmprocedurelist", params())).getTotal();
        FirmProcedure procedure = (FirmProcedure) service("onegatefirmprocedurecreate", params("procedureName", "Birth certificate"));
        FirmProcedure stored = WebContext.INSTANCE.cache().getBean(FirmProcedureBO.class).load(procedure.getUuid());
        assertEquals("organ-1", stored.getOrganId());
        assertTrue(stored.getProcedureID().startsWith("NEXP"));
        SearchDTO<?> list = (SearchDTO<?>) service("onegatefirmprocedurelist", params());
        assertEquals(before + 1, list.getTotal());
    }

    @Test
    public void formIsAttachedOnlyToAProcedurePublishedOnTheGateway() {
        FirmProcedure own = (FirmProcedure) service("onegatefirmprocedurecreate", params("procedureName", "Dog licence"));
        DesignPage form = new DesignPage();
        form.setName("dog-form");
        form.setContent("<form/>");
        String pageID = WebContext.INSTANCE.cache().getBean(DesignPageBO.class).add(form);
        Map<String, Object> params = params("page", pageID, "procedure", own.getProcedureID());
        AbstractBaseAction action = siteAction(params);
        try {
            service("onegateformattach", params, action);
            fail("a form was attached to a procedure the gateway does not publish");
        } catch (WebOSBOException expected) {
            assertTrue(JSONSerializer.toJSON(action.getViolation()).toString().contains("PROCEDURE_NOT_PUBLISHED"));
        }
    }

    @Test
    public void dictionaryFieldIsStoredForTheFirmAndNeedsItsName() {
        AdditionalDictionary field = (AdditionalDictionary) service("onegatedictadditionalcreate",
                params("procedureID", "P-1", "fieldName", "birthPlace"));
        AdditionalDictionary stored = WebContext.INSTANCE.cache().getBean(AdditionalDictionaryBO.class).load(field.getUuid());
        assertEquals("organ-1", stored.getOrganId());
        assertEquals("birthPlace", stored.getFieldName());
        try {
            service("onegatedictadditionalcreate", params("procedureID", "P-1"));
            fail("a dictionary field without a name was stored");
        } catch (WebOSBOException expected) {
        }
    }

    @Test
    public void ticketDeadlineCountsWorkingHoursFromItsStart() {
        Calendar monday = Calendar.getInstance();
        monday.set(2026, Calendar.DECEMBER, 14, 8, 0, 0);
        long from = monday.getTimeInMillis();
        long expired = (Long) service("onegateexpiredtimecalc", params("organId", "organ-1", "hour", "8", "from", String.valueOf(from)));
        assertTrue(expired >= from + 8L * 3600 * 1000);
        // without the hours there is nothing to count
        assertEquals(0L, service("onegateexpiredtimecalc", params("organId", "organ-1", "from", String.valueOf(from))));
    }

    @Test
    public void citizenProfileIsReadFromTheGateway() throws Exception {
        // the gateway is an outside host: one on 127.0.0.1 stands in for it, named in the gateway's setting
        WebContext.INSTANCE.cache().getBean(ExpwayUtilBO.class).online();
        HttpServer gateway = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        gateway.createContext("/app/restapi/ticket/userprofile/citizen-9", exchange -> {
            byte[] body = "{\"uuid\":\"citizen-9\",\"fullname\":\"John Doe\"}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        gateway.start();
        Map<String, String> settings = PairValueManager.INSTANCE.reference().getItem("cloud-expressway-config");
        settings.put("expway.service.url", "http://127.0.0.1:" + gateway.getAddress().getPort() + "/app");
        try {
            UserProfile profile = (UserProfile) service("onegateuserprofileload", params("profileID", "citizen-9"));
            assertEquals("John Doe", profile.getFullname());
        } finally {
            settings.remove("expway.service.url");
            gateway.stop(0);
        }
        try {
            service("onegateuserprofileload", params());
            fail("a profile was read without its id");
        } catch (WebOSBOException expected) {
        }
    }

    @Test
    public void paymentRequestIsStoredUnpaidBeforeTheGatewayIsAsked() {
        // the gateway (an outside host) can't be reached: the request is kept, unpaid, and the call reported failed
        try {
            service("onegatepaymentrequest", params("ticketID", "T-77", "amount", "15000", "brief", "Fee"));
        } catch (WebOSBOException gatewayUnreached) {
        }
        SearchDTO<PaymentRequest> stored = WebContext.INSTANCE.cache().getBean(ExpFramePaymentBO.class).query();
        PaymentRequest request = stored.getItems().get(0);
        assertEquals("T-77", request.getTicketID());
        assertEquals("organ-1", request.getOrganId());
        assertEquals(0L, request.getPaidDate());
        try {
            service("onegatepaymentrequest", params("amount", "1"));
            fail("a payment request without its ticket was stored");
        } catch (WebOSBOException expected) {
        }
    }

    @Test
    public void supplementaryPackageIsReadByItsOwnFirmOnly() {
        AdditionalPackage own = new AdditionalPackage();
        own.setOrganId("organ-1");
        own.setSubject("Missing photo");
        String ownID = WebContext.INSTANCE.cache().getBean(AdditionalPackageBO.class).add(own);
        AdditionalPackage other = new AdditionalPackage();
        other.setOrganId("organ-2");
        String otherID = WebContext.INSTANCE.cache().getBean(AdditionalPackageBO.class).add(other);
        assertEquals("Missing photo", ((AdditionalPackage) service("onegateadditionalload", params("package", ownID))).getSubject());
        try {
            service("onegateadditionalload", params("package", otherID));
            fail("another firm's package was read");
        } catch (WebOSBOException expected) {
        }
    }

    @Test
    public void gatewayOrganisationIsAcceptedOnceAndListed() {
        service("onegateexpwayaccepted", params("organId", "organ-gw", "organName", "Gateway office"));
        service("onegateexpwayaccepted", params("organId", "organ-gw", "organName", "Gateway office"));
        SearchDTO<?> firms = (SearchDTO<?>) service("onegateexpwayfirms", params());
        assertEquals(1, firms.getTotal());
        assertEquals("Gateway office", ((ExpwayOrganization) firms.getItems().get(0)).getOrganName());
        try {
            service("onegateexpwayaccepted", params("organName", "No id"));
            fail("an organisation without its id was accepted");
        } catch (WebOSBOException expected) {
        }
    }

    @Test
    public void workflowStepOfATicketIsSummarisedForReports() {
        AdditionalPackage ticket = new AdditionalPackage();
        ticket.setOrganId("organ-1");
        ticket.getRequestData().put("ticketID", "T-9");
        String packID = WebContext.INSTANCE.cache().getBean(AdditionalPackageBO.class).add(ticket);
        RecordProcess record = new RecordProcess();
        record.setOrganId("organ-1");
        record.setRequestID("req-wf");
        record.setAdditionalID(packID);
        record.setProcedureName("Birth certificate");
        WebContext.INSTANCE.cache().getBean(RecordProcessBO.class).add(record);
        TaskHistory step = new TaskHistory();
        step.setTaskID("task-check");
        step.setProcessorName("Ann");
        NodeMessage message = new NodeMessage();
        message.setRequestID("req-wf");
        message.setAdditionalID(packID);
        message.setHistory(step);
        WebContext.INSTANCE.cache().getBean("DeptWorkflowNodeEventService", DeptWorkflowNodeEventService.class).delivery(message);
        ReportSummary summary = WebContext.INSTANCE.cache().getBean(ReportSummaryBO.class).loadByRequestID("organ-1", "req-wf", "task-check");
        assertEquals("Birth certificate", summary.getProcedureName());
    }

    @Test
    public void externalDataOfARequestIsReadByItsOwnCreatorOnly() {
        TaskRequest request = new TaskRequest();
        JSONObject data = new JSONObject();
        data.put("creatorCode", "clerk");
        data.put("source", "land registry");
        request.getExternalData().add(data);
        String id = WebContext.INSTANCE.cache().getBean(TaskRequestBO.class).add(request);
        TaskRequest read = (TaskRequest) service("onegateexternaldatalist", params("taskRequestID", id));
        assertEquals("land registry", read.getExternalData().get(0).getString("source"));
        CloudAASService.INSTANCE.cache().addAccount("other", "pw".toCharArray(), "smartcloud_firm_user");
        PlatformTestSupport.login("other", "pw");
        assertEquals(null, service("onegateexternaldatalist", params("taskRequestID", id)));
    }

    @Test
    public void reportTemplateNeedsARegisteredProcedureAndReportsNeedTheirRole() {
        try {
            service("onegaterpttemplatecreate", params("procedure", "P-unknown"));
            fail("a report template was stored for an unregistered procedure");
        } catch (WebOSBOException expected) {
        }
        assertEquals(0, ((SearchDTO<?>) service("onegatecitizenreport", params())).getTotal());
        PlatformTestSupport.login("admin", "admin-secret");
        try {
            service("onegatecitizenreport", params());
            fail("a report was given without the userreport role");
        } catch (UnauthorizedException expected) {
        }
    }
}
