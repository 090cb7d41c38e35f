/*
 * Drives the one-stop office's data services, report services, event services, transfer resource
 * and download scheduler as staff of firm organ-1. The first @Before stores the office site and
 * firm profile, and later tests reuse the site through a static id. Services are looked up by name
 * and run with an action bound to a page of that site, so the firm comes from the site rather than
 * the parameters. Tests that read a violation build the action themselves. The gateway and the
 * bridge run as local HTTP servers named in shared settings, which each test removes afterwards.
 * Stored data outlives each test, so counts are compared before and after or kept to ids unique to
 * one test.
 */
package com.inet.xportal.framecore;

import static com.inet.xportal.test.PlatformTestSupport.params;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.inet.edxml.Ed;
import com.inet.edxml.attachment.Attachment;
import com.inet.edxml.builder.EdXmlBuilder;
import com.inet.edxml.header.Header;
import com.inet.edxml.header.MessageHeader;
import com.inet.edxml.header.Organization;
import com.inet.edxml.header.SignerInfo;
import com.inet.workflow.web.bo.ActorMapBO;
import com.inet.workflow.web.bo.ProcessActorBO;
import com.inet.workflow.web.bo.ProcessInstanceBO;
import com.inet.workflow.web.model.ActorMapModel;
import com.inet.workflow.web.model.ProcessActorModel;
import com.inet.workflow.web.model.ProcessInstanceModel;
import com.inet.xportal.framecore.data.AdditionalFormDTO;
import com.inet.xportal.framecore.data.RecordSummaryDTO;
import com.inet.xportal.framecore.data.ReportSummaryDTO;
import com.inet.xportal.framecore.data.RecordViewDTO;
import com.inet.xportal.framecore.data.TaskProfileDTO;
import com.inet.xportal.itask.bo.TaskUIFormBO;
import com.inet.xportal.itask.model.TaskUIForm;
import com.inet.xportal.web.action.FileDownloadAction;
import com.inet.xportal.web.action.FileUploadAction;
import com.inet.xportal.framecore.bo.FrameCoreInitBO;
import com.inet.xportal.framecore.restapi.CamelDataExchangeService;
import com.inet.xportal.itask.data.RequestFormDTO;
import com.inet.xportal.itask.data.TaskOpenDTO;
import com.inet.xportal.nosql.web.bo.FirmACLBO;
import com.inet.xportal.nosql.web.model.FirmACLModel;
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
import com.inet.xportal.report.ReportService;
import com.inet.xportal.nosql.web.cache.PairValueManager;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.nosql.web.model.SiteDataModel;
import com.inet.xportal.nosql.web.model.SubFirmProfile;
import com.inet.xportal.nosql.web.bo.SubFirmProfileBO;
import com.inet.xportal.nosql.web.AccountAdministrationTest;
import com.inet.xportal.test.PlatformTestSupport;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.cache.CloudAASService;
import com.inet.xportal.web.cache.DataServiceManager;
import com.inet.xportal.web.cache.SiteManager;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.context.WebRequestScope;
import com.inet.xportal.web.data.DataServiceDTO;
import com.inet.xportal.web.data.ListDTO;
import com.inet.xportal.web.data.PageDTO;
import com.inet.xportal.web.data.SiteDTO;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.interfaces.WebDataService;

import com.sun.net.httpserver.HttpServer;
import com.inet.xportal.camel.bo.CamelUtilBO;
import com.inet.xportal.nosql.web.bo.CloudSchedulerBO;

import java.io.File;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.enterprise.context.control.RequestContextController;
import javax.servlet.http.HttpServletRequest;

import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.design.JRDesignField;
import net.sf.json.JSONObject;
import net.sf.json.JSONSerializer;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.shiro.authz.UnauthorizedException;
import org.apache.struts2.ServletActionContext;
import org.jboss.resteasy.core.Dispatcher;
import org.jboss.resteasy.mock.MockDispatcherFactory;
import org.jboss.resteasy.mock.MockHttpRequest;
import org.jboss.resteasy.mock.MockHttpResponse;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletResponse;

import com.opensymphony.xwork2.ActionContext;
import com.inet.xportal.document.data.SignatureDTO;
import com.inet.xportal.document.data.SignatureItem;
import com.inet.xportal.itask.bo.TaskBinaryBO;
import com.inet.xportal.itask.data.FileAttachment;
import com.inet.xportal.nosql.web.data.FileDTO;
import org.bson.types.ObjectId;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.Date;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.cos.COSString;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.interactive.digitalsignature.PDSignature;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

/** The one-stop office's jobs, on the office site of a firm (organ-1) the test stores, for its staff. */
public class OneGateJobsTest {

    private static String siteID;

    /** The office site, cached under the start's prefix, leaves the site cache: later classes find the start's site by it. */
    @AfterClass
    public static void officeSiteUncached() {
        // Null when no test ran, in which case nothing was cached. Otherwise both the site's own
        // entry and the town-rest entry written by transfer() are removed.
        if (siteID != null) {
            SiteManager.INSTANCE.cache().removeItem(siteID);
            SiteManager.INSTANCE.cache().removeItem("town-rest");
        }
    }

    @Before
    public void staff() {
        // Runs before every test. The platform starts, the clerk account is added with the firm
        // user, gateway admin, receiver and report roles, and the clerk is logged in.
        PlatformTestSupport.platform();
        CloudAASService.INSTANCE.cache().addAccount("clerk", "pw".toCharArray(),
                "smartcloud_firm_user,smartcloud_xgate_admin,smartcloud_receiver,smartcloud_userreport");
        PlatformTestSupport.login("clerk", "pw");
        // The static id guards against storing organ-1's site and firm profile more than once
        // across the class's tests.
        if (siteID == null) {
            SiteDataModel site = new SiteDataModel();
            site.setName("Town office");
            site.setOrganiId("organ-1");
            site.setFirmContext("onegate");
            site.setCloudDomain("town.example");
            siteID = WebContext.INSTANCE.cache().getBean(SiteBO.class).add(site);
            // Cached under the new id with the smartcloud prefix and /town path, so services
            // handed a page of this site can find it in the site cache.
            SiteManager.INSTANCE.cache().setItem(siteID, new SiteDTO(siteID, "smartcloud", "/town"));
            // The firm profile shares the site's organ id, firm context and domain.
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

    /** Calls a service on a page of the office site, as that site's page request does. */
    private static Object service(String name, Map<String, Object> params) {
        return service(name, params, siteAction(params));
    }

    private static AbstractBaseAction siteAction(Map<String, Object> params) {
        // The plain action supplies the web scope, request and response. Only the page is
        // replaced, with one of the office site under /onegate.
        AbstractBaseAction plain = PlatformTestSupport.action(params);
        return new AbstractBaseAction(new PageDTO(siteID, "page", "/onegate", false), plain.getWebScope(), params,
                plain.getHttpServletRequest(), plain.getHttpServletResponse());
    }

    private static Object service(String name, Map<String, Object> params, AbstractBaseAction action) {
        // The descriptor registered under the name gives the bean class. The bean is then fetched
        // by that same name and class.
        DataServiceDTO service = DataServiceManager.INSTANCE.cache().getItem(name);
        DataServiceMarker marker = (DataServiceMarker) WebContext.INSTANCE.cache().getBean(name, service.getClazz());
        // The service works on a copy of params, so anything it adds to its map leaves the
        // caller's map and the action's unchanged. A null WebDataService comes back as null, not
        // as an error.
        WebDataService result = marker.execution(action, service, new HashMap<String, Object>(params));
        return result == null ? null : result.getData();
    }

    @Test
    public void ownProcedureIsAddedToTheFirmsCatalogue() {
        // Other tests also add procedures to this firm's catalogue, so the total is taken first
        // and must rise by exactly one.
        long before = ((SearchDTO<?>) service("onegatefirmprocedurelist", params())).getTotal();
        FirmProcedure procedure = (FirmProcedure) service("onegatefirmprocedurecreate", params("procedureName", "Birth certificate"));
        FirmProcedure stored = WebContext.INSTANCE.cache().getBean(FirmProcedureBO.class).load(procedure.getUuid());
        // The create call named only the procedure, so the firm organ-1 came from the site page.
        assertEquals("organ-1", stored.getOrganId());
        assertTrue(stored.getProcedureID().startsWith("NEXP"));
        SearchDTO<?> list = (SearchDTO<?>) service("onegatefirmprocedurelist", params());
        assertEquals(before + 1, list.getTotal());
    }

    @Test
    public void procedureListOfTheOfficeHoldsItsProcedures() {
        // The listed ids are printed in full if the new procedure's id is missing from
        // onegateprodlist.
        FirmProcedure procedure = (FirmProcedure) service("onegatefirmprocedurecreate", params("procedureName", "Fishing permit"));
        List<String> listed = new ArrayList<>();
        for (Object item : ((SearchDTO<?>) service("onegateprodlist", params())).getItems()) {
            listed.add(((FirmProcedure) item).getProcedureID());
        }
        assertTrue(listed.toString(), listed.contains(procedure.getProcedureID()));
    }

    @Test
    public void gatewayProcedureKeepsItsWaitWhenTheUpdateOmitsIt() {
        // A gateway-published procedure (expway true) with a wait of 10, stored directly through
        // the business object. The update names only the procedure id and must leave the wait at
        // 10.
        FirmProcedure gateway = new FirmProcedure();
        gateway.setOrganId("organ-1");
        gateway.setProcedureID("EXP-wait");
        gateway.setExpway(true);
        gateway.setMaxTimeWait(10);
        FirmProcedureBO bo = WebContext.INSTANCE.cache().getBean(FirmProcedureBO.class);
        String uuid = bo.add(gateway);
        service("onegatefirmprocedureupdate", params("procedure", "EXP-wait"));
        assertEquals(Integer.valueOf(10), bo.load(uuid).getMaxTimeWait());
    }

    @Test
    public void formIsAttachedOnlyToAProcedurePublishedOnTheGateway() {
        // Created through the service, this procedure belongs to the firm and is not published on
        // the gateway.
        FirmProcedure own = (FirmProcedure) service("onegatefirmprocedurecreate", params("procedureName", "Dog licence"));
        DesignPage form = new DesignPage();
        form.setName("dog-form");
        form.setContent("<form/>");
        String pageID = WebContext.INSTANCE.cache().getBean(DesignPageBO.class).add(form);
        Map<String, Object> params = params("page", pageID, "procedure", own.getProcedureID());
        // The action is built here, not inside service(), so its violation can be read after the
        // call throws.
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
        // No organId is passed, yet the stored field carries organ-1 from the site. The second
        // call omits fieldName and must be refused.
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
        // The start time goes in as a string of milliseconds, with the firm, and the hour count as
        // strings.
        long expired = (Long) service("onegateexpiredtimecalc", params("organId", "organ-1", "hour", "8", "from", String.valueOf(from)));
        // Only a lower bound: eight working hours from 8:00 end at least 8 × 3,600,000 =
        // 28,800,000 ms later, and later still when the count crosses a break in the office's
        // hours.
        assertTrue(expired >= from + 8L * 3600 * 1000);
        // without the hours there is nothing to count
        assertEquals(0L, service("onegateexpiredtimecalc", params("organId", "organ-1", "from", String.valueOf(from))));
    }

    @Test
    public void appointmentOfAShortTicketFollowsItsStartOnTheSameMorning() {
        Calendar monday = Calendar.getInstance();
        monday.set(2026, Calendar.DECEMBER, 21, 9, 0, 0);
        long from = monday.getTimeInMillis();
        // one working hour from 9:00, within the office's 7:30-11:30 morning, ends at 10:00
        assertEquals(from + 3600L * 1000, service("onegateexpiredtimecalc", params("organId", "organ-1", "hour", "1", "from", String.valueOf(from))));
    }

    @Test
    public void citizenProfileIsReadFromTheGateway() throws Exception {
        // the gateway is an outside host: one on 127.0.0.1 stands in for it, named in the gateway's setting
        WebContext.INSTANCE.cache().getBean(ExpwayUtilBO.class).online();
        // Port 0 picks a free local port. The gateway setting gets that port with /app as the base
        // of the profile path.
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
            // Removed in finally, so the shared setting never reaches other tests, even when the
            // assertion fails.
            settings.remove("expway.service.url");
            gateway.stop(0);
        }
        try {
            // Run after the server stops. A call without profileID is refused whatever the
            // gateway's state.
            service("onegateuserprofileload", params());
            fail("a profile was read without its id");
        } catch (WebOSBOException expected) {
        }
    }

    @Test
    public void paymentRequestIsStoredUnpaidBeforeTheGatewayIsAsked() {
        // the gateway (an outside host) can't be reached: the request is kept, unpaid, and the call reported failed
        try {
            // The gateway failure is caught and ignored. Only what was stored before the gateway
            // was asked is checked.
            service("onegatepaymentrequest", params("ticketID", "T-77", "amount", "15000", "brief", "Fee"));
        } catch (WebOSBOException gatewayUnreached) {
        }
        // The first stored payment request is read. Only its ticket, the firm taken from the site
        // and a paid date of 0 are checked.
        SearchDTO<PaymentRequest> stored = WebContext.INSTANCE.cache().getBean(ExpFramePaymentBO.class).query();
        PaymentRequest request = stored.getItems().get(0);
        assertEquals("T-77", request.getTicketID());
        assertEquals("organ-1", request.getOrganId());
        assertEquals(0L, request.getPaidDate());
        try {
            // Without ticketID the request is refused, not stored.
            service("onegatepaymentrequest", params("amount", "1"));
            fail("a payment request without its ticket was stored");
        } catch (WebOSBOException expected) {
        }
    }

    @Test
    public void paymentOfAnUnknownRequestIsNotReportedPaid() {
        try {
            // This element id matches no stored payment request, so reporting it paid must fail.
            service("onegatepaymentupdate", params("element", "5f0000000000000000000000", "serial", "B-1"));
            fail("a payment that does not exist was reported paid");
        } catch (WebOSBOException expected) {
        }
    }

    @Test
    public void supplementaryPackageIsReadByItsOwnFirmOnly() {
        // Two packages, one for the office's firm and one for organ-2. An id alone must not open
        // the other firm's package.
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
    public void supplementaryPackageFormIsViewedByItsOwnFirmOnly() {
        // The same firm check as the package load, through the form view, which returns an
        // AdditionalFormDTO.
        AdditionalPackage own = new AdditionalPackage();
        own.setOrganId("organ-1");
        own.setSubject("Missing stamp");
        String ownID = WebContext.INSTANCE.cache().getBean(AdditionalPackageBO.class).add(own);
        AdditionalPackage other = new AdditionalPackage();
        other.setOrganId("organ-2");
        String otherID = WebContext.INSTANCE.cache().getBean(AdditionalPackageBO.class).add(other);
        assertEquals("Missing stamp", ((AdditionalFormDTO) service("onegateadditionalview", params("package", ownID))).getSubject());
        try {
            service("onegateadditionalview", params("package", otherID));
            fail("another firm's package form was viewed");
        } catch (WebOSBOException expected) {
        }
    }

    @Test
    public void ticketProfileIsReadByItsOwnFirmOnly() {
        // The same firm check on the ticket profile. TaskProfileDTO carries the request, and
        // organ-2's ticket is refused.
        TaskRequest own = new TaskRequest();
        own.setOrganId("organ-1");
        own.setSubject("Birth registration");
        String ownID = WebContext.INSTANCE.cache().getBean(TaskRequestBO.class).add(own);
        TaskRequest other = new TaskRequest();
        other.setOrganId("organ-2");
        String otherID = WebContext.INSTANCE.cache().getBean(TaskRequestBO.class).add(other);
        assertEquals("Birth registration", ((TaskProfileDTO) service("onegateprocessprofile", params("task", ownID))).getRequest().getSubject());
        try {
            service("onegateprocessprofile", params("task", otherID));
            fail("another firm's ticket was read");
        } catch (WebOSBOException expected) {
        }
    }

    @Test
    public void gatewayOrganisationIsAcceptedOnceAndListed() {
        // Accepted twice with the same organId. A list total of 1 shows the repeat adds no row,
        // which also keeps the total at 1 when a later test accepts organ-gw again.
        service("onegateexpwayaccepted", params("organId", "organ-gw", "organName", "Gateway office"));
        service("onegateexpwayaccepted", params("organId", "organ-gw", "organName", "Gateway office"));
        SearchDTO<?> firms = (SearchDTO<?>) service("onegateexpwayfirms", params());
        assertEquals(1, firms.getTotal());
        assertEquals("Gateway office", ((ExpwayOrganization) firms.getItems().get(0)).getOrganName());
        try {
            // Without organId the organisation is refused.
            service("onegateexpwayaccepted", params("organName", "No id"));
            fail("an organisation without its id was accepted");
        } catch (WebOSBOException expected) {
        }
    }

    @Test
    public void workflowStepOfATicketIsSummarisedForReports() throws Exception {
        // The package carries ticket T-9, and the record ties request req-wf to that package with
        // the procedure's id, name and subject. The node event then writes a report summary keyed
        // by firm, request and task.
        AdditionalPackage ticket = new AdditionalPackage();
        ticket.setOrganId("organ-1");
        ticket.getRequestData().put("ticketID", "T-9");
        String packID = WebContext.INSTANCE.cache().getBean(AdditionalPackageBO.class).add(ticket);
        RecordProcess record = new RecordProcess();
        record.setOrganId("organ-1");
        record.setRequestID("req-wf");
        record.setAdditionalID(packID);
        record.setProcedureID("P-birth");
        record.setProcedureName("Birth certificate");
        record.setSubject("Birth of Tom");
        WebContext.INSTANCE.cache().getBean(RecordProcessBO.class).add(record);
        TaskHistory step = new TaskHistory();
        step.setTaskID("task-check");
        step.setProcessorName("Ann");
        NodeMessage message = new NodeMessage();
        message.setRequestID("req-wf");
        message.setAdditionalID(packID);
        message.setHistory(step);
        // Delivered directly to the event service bean, with the step's history as the message
        // body.
        WebContext.INSTANCE.cache().getBean("DeptWorkflowNodeEventService", DeptWorkflowNodeEventService.class).delivery(message);
        ReportSummaryBO reports = WebContext.INSTANCE.cache().getBean(ReportSummaryBO.class);
        ReportSummary summary = reports.loadByRequestID("organ-1", "req-wf", "task-check");
        assertEquals("Birth certificate", summary.getProcedureName());
        // the procedure report's row names the request's subject
        JRDataSource rows = reports.JRDataSource(1, reports.citizenReport("organ-1", "P-birth", null, true, 0, 0));
        // A design field named subject is enough for getFieldValue to read the value by name.
        // next() must be called before the first row can be read.
        JRDesignField subject = new JRDesignField();
        subject.setName("subject");
        assertTrue(rows.next());
        assertEquals("Birth of Tom", rows.getFieldValue(subject));
    }

    /** The task report asked without a start begins at midnight of the month's first day. */
    @Test
    public void taskReportWithoutAStartBeginsAtMidnightOfTheFirstDay() throws Exception {
        Calendar first = Calendar.getInstance();
        first.set(first.get(Calendar.YEAR), first.get(Calendar.MONTH), 1, 0, 0, 0);
        // Calendar.set leaves the milliseconds from the current clock, so they are cleared to
        // reach exactly 00:00:00.000 on the month's first day.
        first.set(Calendar.MILLISECOND, 0);
        ReportSummary early = new ReportSummary();
        early.setOrganId("organ-early");
        early.setRequestID("req-early");
        early.setSubject("Early bird permit");
        // Created at exactly the month's first instant, so it is counted only if the default start
        // includes that instant.
        early.setCreated(first.getTimeInMillis());
        WebContext.INSTANCE.cache().getBean(ReportSummaryBO.class).add(early);
        // as the report's workbook asks it for its data
        Map<?, ?> report = (Map<?, ?>) WebContext.INSTANCE.cache().getBean("onegatetaskexcel", ReportService.class)
                .invoke(params("siteID", siteID, "organID", "organ-early", "keyword", "Early bird permit"));
        // The firm and keyword are unique to this test, so a total of 1 is this summary alone.
        assertEquals(1, ((SearchDTO<?>) report.get("resultreport")).getTotal());
    }

    /** Asked for one industry, the summary gives no other industry's row that industry's counts. */
    @Test
    public void summaryReportOfOneIndustryCountsItOnItsOwnRow() {
        // One procedure per industry for organ-1, so the summary report has a row for each
        // industry.
        for (String industry : Arrays.asList("IND-ROADS", "IND-WATER")) {
            FirmProcedure procedure = new FirmProcedure();
            procedure.setOrganId("organ-1");
            procedure.setProcedureID("P-" + industry);
            procedure.setIndustry(industry);
            WebContext.INSTANCE.cache().getBean(FirmProcedureBO.class).add(procedure);
        }
        ReportSummary received = new ReportSummary();
        received.setOrganId("organ-1");
        received.setRequestID("req-roads");
        received.setIndustry("IND-ROADS");
        received.setStatus("CREATED");
        received.setCreated(System.currentTimeMillis());
        // The summary's id is kept so it can be removed in finally, since the office's other
        // reports count summaries.
        String receivedID = WebContext.INSTANCE.cache().getBean(ReportSummaryBO.class).add(received);
        long roads = 0;
        try {
            for (Object row : (List<?>) service("onegatesummaryreport", params("industry", "IND-ROADS"))) {
                ReportSummaryDTO summary = (ReportSummaryDTO) row;
                // The IND-ROADS row's xgate count is kept. Every other row must show 0, and a
                // failing row names its industry.
                if ("IND-ROADS".equals(summary.getIndustry())) {
                    roads = summary.getXgate();
                } else {
                    assertEquals(summary.getIndustry(), 0L, summary.getXgate());
                }
            }
        } finally {
            // the office's other reports count its summaries
            WebContext.INSTANCE.cache().getBean(ReportSummaryBO.class).remove(receivedID);
        }
        // Checked after the removal. roads holds the xgate value read while the summary was still
        // stored.
        assertEquals(1L, roads);
    }

    @Test
    public void workflowStepFinishedBeforeItsExpiryIsNotLate() {
        AdditionalPackage ticket = new AdditionalPackage();
        ticket.setOrganId("organ-1");
        ticket.getRequestData().put("ticketID", "T-10");
        String packID = WebContext.INSTANCE.cache().getBean(AdditionalPackageBO.class).add(ticket);
        RecordProcess record = new RecordProcess();
        record.setOrganId("organ-1");
        record.setRequestID("req-ontime");
        record.setAdditionalID(packID);
        WebContext.INSTANCE.cache().getBean(RecordProcessBO.class).add(record);
        long now = System.currentTimeMillis();
        TaskHistory step = new TaskHistory();
        step.setTaskID("task-ontime");
        // Times are relative to now: created 3 hours ago (10,800,000 ms), completed 2 hours ago,
        // and due 1 hour ago.
        step.setCreated(now - 3 * 3600000L);
        step.setCompletedTime(now - 2 * 3600000L);
        step.setExpiredTask(now - 3600000L);
        NodeMessage message = new NodeMessage();
        message.setRequestID("req-ontime");
        message.setAdditionalID(packID);
        message.setHistory(step);
        WebContext.INSTANCE.cache().getBean("DeptWorkflowNodeEventService", DeptWorkflowNodeEventService.class).delivery(message);
        // done an hour before its expiry, which has passed since
        assertFalse(WebContext.INSTANCE.cache().getBean(ReportSummaryBO.class).loadByRequestID("organ-1", "req-ontime", "task-ontime").isTaskLate());
    }

    @Test
    public void externalDataOfARequestIsReadByItsOwnCreatorOnly() {
        TaskRequest request = new TaskRequest();
        JSONObject data = new JSONObject();
        // creatorCode names the account that may read this external data, and the clerk is the one
        // logged in.
        data.put("creatorCode", "clerk");
        data.put("source", "land registry");
        request.getExternalData().add(data);
        String id = WebContext.INSTANCE.cache().getBean(TaskRequestBO.class).add(request);
        TaskRequest read = (TaskRequest) service("onegateexternaldatalist", params("taskRequestID", id));
        assertEquals("land registry", read.getExternalData().get(0).getString("source"));
        // A second firm user reads the same request. The call returns null data, not an error.
        CloudAASService.INSTANCE.cache().addAccount("other", "pw".toCharArray(), "smartcloud_firm_user");
        PlatformTestSupport.login("other", "pw");
        assertEquals(null, service("onegateexternaldatalist", params("taskRequestID", id)));
    }

    @Test
    public void reportTemplateNeedsARegisteredProcedureAndReportsNeedTheirRole() {
        try {
            // P-unknown is not registered as a procedure, so no template is stored.
            service("onegaterpttemplatecreate", params("procedure", "P-unknown"));
            fail("a report template was stored for an unregistered procedure");
        } catch (WebOSBOException expected) {
        }
        // As the clerk, who holds the report role, the report runs and finds nothing for empty
        // parameters.
        assertEquals(0, ((SearchDTO<?>) service("onegatecitizenreport", params())).getTotal());
        // The platform admin lacks smartcloud_userreport, so Shiro refuses the report.
        PlatformTestSupport.login("admin", "admin-secret");
        try {
            service("onegatecitizenreport", params());
            fail("a report was given without the userreport role");
        } catch (UnauthorizedException expected) {
        }
    }

    @Test
    public void startUpSeedsTheOfficesAclsFromTheirFile() {
        // init seeds the office ACLs. The receiver ACL under this site's prefix must map the
        // firm_user and receiver roles, in that order.
        WebContext.INSTANCE.cache().getBean("FrameCoreInitBO", FrameCoreInitBO.class).init();
        SiteDataModel site = WebContext.INSTANCE.cache().getBean(SiteBO.class).load(siteID);
        FirmACLBO acls = WebContext.INSTANCE.cache().getBean(FirmACLBO.class);
        FirmACLModel receiver = acls.loadByName("onegate", site.getPrefix(), "receiver");
        assertEquals(Arrays.asList("firm_user", "receiver"), receiver.getMaps());
        // a workflow administrator is also the office's administrator, once
        WebContext.INSTANCE.cache().getBean("FrameCoreInitBO", FrameCoreInitBO.class).init();
        assertEquals(Arrays.asList("firm_user", "workflow_admin", "xgate_admin"),
                acls.loadByName("onegate", site.getPrefix(), "workflow_admin").getMaps());
    }

    @Test
    public void recordIsLoadedOnlyFromAProcessOfTheOffice() {
        // The actor assignment puts graph-rec in organ-1's onegate context. A request on that
        // graph loads, while one on graph-elsewhere comes back with a null request rather than an
        // error.
        ProcessActorModel actor = new ProcessActorModel();
        actor.setZone("organ-1");
        actor.setContext("onegate");
        actor.setGraphProcessUUID("graph-rec");
        actor.setActor("receiver");
        WebContext.INSTANCE.cache().getBean(ProcessActorBO.class).assign(actor);
        TaskRequest own = new TaskRequest();
        own.setSubject("Land record");
        own.setGraphID("graph-rec");
        String ownID = WebContext.INSTANCE.cache().getBean(TaskRequestBO.class).add(own);
        TaskRequest other = new TaskRequest();
        other.setGraphID("graph-elsewhere");
        String otherID = WebContext.INSTANCE.cache().getBean(TaskRequestBO.class).add(other);
        assertEquals("Land record", ((RequestFormDTO) service("onegatedeptrecordload", params("request", ownID))).getRequest().getSubject());
        assertEquals(null, ((RequestFormDTO) service("onegatedeptrecordload", params("request", otherID))).getRequest());
        try {
            service("onegatedeptrecordload", params());
            fail("a record was loaded without its id");
        } catch (WebOSBOException expected) {
        }
    }

    /**
     * Posts a package to the transfer resource under RESTEasy, in the request scope the container opens, on the
     * office's address "town" (a sub-firm of the platform, so the dispatch filter's wrapper takes it as the firm prefix).
     */
    private static String transfer(String organID, File edxml) throws Exception {
        // The sub-firm with prefix town is created once, by the firm admin. The clerk then logs in
        // again, because firmAdmin() changes the logged-in account.
        if (WebContext.INSTANCE.cache().getBean(SubFirmProfileBO.class).loadByPrefix("town") == null) {
            AccountAdministrationTest.firmAdmin();
            PlatformTestSupport.service("firmtasksubfirmcreate", params("organiId", "organ-town", "name", "Town", "prefix", "town"));
            PlatformTestSupport.login("clerk", "pw");
        }
        // The container's request scope is activated around the dispatch and deactivated in
        // finally, whether or not the dispatch throws.
        RequestContextController scope = PlatformTestSupport.host().createInstance().select(RequestContextController.class).get();
        scope.activate();
        try {
            // Caches the office site under town-rest with the town prefix. officeSiteUncached()
            // removes this entry after the class.
            SiteManager.INSTANCE.cache().setItem("town-rest", new SiteDTO(siteID, "town", "/town"));
            Dispatcher dispatcher = MockDispatcherFactory.createDispatcher();
            // The container-managed resource instance is registered as a singleton with the
            // RESTEasy dispatcher.
            dispatcher.getRegistry().addSingletonResource(PlatformTestSupport.managed(CamelDataExchangeService.class));
            // Resource methods that take an HttpServletRequest get one for the office's transfer
            // path with empty parameters.
            dispatcher.getDefaultContextObjects().put(HttpServletRequest.class, PlatformTestSupport.request(
                    WebContext.INSTANCE.cache().getBean(WebRequestScope.class), "/town/restapi/transfer/expway", params()));
            // Three multipart parts separated by boundary b: the organisation id, the factory name
            // that chooses the endpoint, and the package file as application/xml. The closing
            // --b-- ends the body.
            String body = "--b\r\nContent-Disposition: form-data; name=\"ORGANIZATION-ID\"\r\n\r\n" + organID
                    + "\r\n--b\r\nContent-Disposition: form-data; name=\"PACKAGE-TRANSFER-FACTORY\"\r\n\r\nEXPWAY-FRAME-FACTORY"
                    + "\r\n--b\r\nContent-Disposition: form-data; name=\"file\"; filename=\"ed.xml\"\r\nContent-Type: application/xml\r\n\r\n"
                    + FileUtils.readFileToString(edxml, StandardCharsets.UTF_8) + "\r\n--b--\r\n";
            MockHttpResponse response = new MockHttpResponse();
            dispatcher.invoke(MockHttpRequest.post("/transfer/expway").contentType("multipart/form-data; boundary=b")
                    .content(body.getBytes(StandardCharsets.UTF_8)), response);
            // The resource's answer body, SUCCESS or FAIL in the tests below.
            return response.getContentAsString();
        } finally {
            scope.deactivate();
        }
    }

    /** An ed.xml package from the province office to the town office, built by the project's own builder. */
    private static File edxml(String subject, String ticketID) throws Exception {
        // paper.txt and meta.txt are rewritten under these fixed names in the temporary directory
        // on every call.
        File dir = new File(System.getProperty("java.io.tmpdir"));
        File paper = new File(dir, "paper.txt");
        FileUtils.write(paper, "scanned form", StandardCharsets.UTF_8);
        File meta = new File(dir, "meta.txt");
        // The CITIZEN-DATA-SUBMIT attachment holds the Base64 of a small JSON object with the
        // ticket id. The stored package's request data is checked for that ticket id.
        FileUtils.write(meta, Base64.getEncoder().encodeToString(("{\"ticketID\":\"" + ticketID + "\"}").getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        MessageHeader header = new MessageHeader();
        // Every package goes from organ-src to organ-1, whichever organisation the caller later
        // posts or pulls it for. Its application type is the factory name the transfer and
        // download paths use.
        header.setFrom(new Organization("organ-src", "Province office", "Main street"));
        header.setToes(Arrays.asList(new Organization("organ-1", "Town office", "")));
        header.setSubject(subject);
        header.setApplicationType("EXPWAY-FRAME-FACTORY");
        Header envelope = new Header();
        envelope.setMessageHeader(header);
        return EdXmlBuilder.build(new Ed(envelope, new ArrayList<>(Arrays.asList(new Attachment("paper.txt", paper),
                new Attachment("CITIZEN-DATA-SUBMIT", meta)))), dir.getPath()).getContent();
    }

    private static AdditionalPackage stored(String subject) {
        // Returns the first package with that subject, or null. Each test uses its own subjects,
        // so the first match is the package it wants.
        for (AdditionalPackage item : WebContext.INSTANCE.cache().getBean(AdditionalPackageBO.class).query().getItems()) {
            if (subject.equals(item.getSubject())) {
                return item;
            }
        }
        return null;
    }

    @Test
    public void inboundEdxmlPackageBecomesASupplementaryPackage() throws Exception {
        // the bridge posts the package to the office's transfer resource, which hands it to the endpoint the start-up
        // scan registered under the package's factory
        assertEquals("SUCCESS", transfer("organ-1", edxml("Transferred file", "T-IN")));
        // The package is stored for the posted organisation, with the header's sender as its
        // source and the ticket taken from the citizen-data attachment.
        AdditionalPackage pack = stored("Transferred file");
        assertEquals("organ-1", pack.getOrganId());
        assertEquals("organ-src", pack.getSourceAddress().getOrganId());
        assertEquals("T-IN", pack.getRequestData().getString("ticketID"));
        // a package for an organisation that is neither the office nor one of its sub-firms is refused
        File other = new File(System.getProperty("java.io.tmpdir"), "other.xml");
        // A file that is not an ed.xml package, posted for organ-x, is answered with FAIL.
        FileUtils.write(other, "<other/>", StandardCharsets.UTF_8);
        assertEquals("FAIL", transfer("organ-x", other));
    }

    @Test
    public void downloadSchedulerPullsTheOfficesWaitingPackagesFromTheBridge() throws Exception {
        // registered at start and off ("-1"): it runs when the scheduler service runs it
        assertEquals(-1L, WebContext.INSTANCE.cache().getBean(CloudSchedulerBO.class).loadByName("ExpwayCitizenDownloadScheduler").getNextTrigger());
        // Read into memory at once, because each edxml() call rewrites its attachment files. Both
        // packages name organ-1 as receiver in their headers.
        byte[] edxml = FileUtils.readFileToByteArray(edxml("Pulled file", "T-PULL"));
        byte[] subEdxml = FileUtils.readFileToByteArray(edxml("Pulled sub-firm file", "T-SUB"));
        // A sub-firm whose queries get pkg-2. Its package must be stored for organ-sub even though
        // the header names organ-1.
        SubFirmProfile section = new SubFirmProfile();
        section.setOrganiId("organ-sub");
        section.setName("Town land section");
        WebContext.INSTANCE.cache().getBean(SubFirmProfileBO.class).add(section);
        List<String> asked = new CopyOnWriteArrayList<>();
        // the bridge, an outside host: one on 127.0.0.1 named in the camel.service.url setting
        HttpServer bridge = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // One context serves every bridge path. Query calls ending in the factory name list the
        // asker's waiting package, /edxml/pkg-1 and /edxml/pkg-2 return the package bytes, and
        // anything else gets an empty body.
        bridge.createContext("/camel/restapi/transfer/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            // The path and body of each request are kept. The asker's organisation is read from
            // the JSON body.
            String asker = IOUtils.toString(exchange.getRequestBody(), StandardCharsets.UTF_8);
            asked.add(path + " " + asker);
            // each office's waiting package, by the organisation the office asks for; none for the others
            String pkg = asker.contains("\"organId\":\"organ-sub\"") ? "pkg-2" : asker.contains("\"organId\":\"organ-1\"") ? "pkg-1" : null;
            byte[] body = path.endsWith("/package/query/EXPWAY-FRAME-FACTORY")
                    ? (pkg == null ? "[]" : "[{\"uuid\":\"" + pkg + "\",\"subject\":\"Pulled\",\"created\":1}]").getBytes(StandardCharsets.UTF_8)
                    : path.endsWith("/edxml/pkg-1") ? edxml : path.endsWith("/edxml/pkg-2") ? subEdxml : new byte[0];
            // a package comes down as a file; the sub-firm's with neither a file name nor a type
            if (!path.endsWith("/edxml/pkg-2")) {
                exchange.getResponseHeaders().add("Content-Type", "application/xml");
                exchange.getResponseHeaders().add("Content-Disposition", "attachment; filename=\"ed.xml\"");
            }
            // A length of -1 tells HttpServer there is no body, whereas 0 would mean a chunked
            // body of any length.
            exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        Map<String, String> settings = bridgeSettings(bridge);
        // chief adds smartcloud_firm_admin to the firm user role and is the account that runs the
        // scheduler service.
        CloudAASService.INSTANCE.cache().addAccount("chief", "pw".toCharArray(), "smartcloud_firm_user,smartcloud_firm_admin");
        PlatformTestSupport.login("chief", "pw");
        try {
            PlatformTestSupport.service("systemschedulerrun", params("beanName", "ExpwayCitizenDownloadScheduler"));
            // each firm's packages are downloaded on a thread of their own
            for (int i = 0; i < 300 && (stored("Pulled file") == null || stored("Pulled sub-firm file") == null); i++) {
                // Polls at most 300 × 100 ms = 30 s and stops as soon as both packages are stored.
                Thread.sleep(100);
            }
        } finally {
            // The setting and the server are cleaned up in finally, so a timeout leaves neither
            // behind for later tests.
            settings.remove("camel.service.url");
            bridge.stop(0);
        }
        // The full list of requests is printed if organ-1 never asked the bridge.
        assertTrue(asked.toString(), asked.toString().contains("\"organId\":\"organ-1\""));
        AdditionalPackage pack = stored("Pulled file");
        assertEquals("organ-1", pack.getOrganId());
        assertEquals("organ-src", pack.getSourceAddress().getOrganId());
        assertEquals("T-PULL", pack.getRequestData().getString("ticketID"));
        // The first attachment keeps the file name it had in the ed.xml package.
        assertEquals("paper.txt", pack.getAttachments().get(0).getFilename());
        // a sub-firm's packages are stored for the sub-firm, as the transfer resource stores them
        assertEquals("organ-sub", stored("Pulled sub-firm file").getOrganId());
    }

    @Test
    public void packageIsNotSentToTheBridgeWithoutAnAttachmentWhoseContentCannotBeRead() throws Exception {
        // organ-gw is accepted as a gateway organisation so it can be named as receiver. Repeating
        // the accept leaves the gateway list at one row.
        service("onegateexpwayaccepted", params("organId", "organ-gw", "organName", "Gateway office"));
        // a stored file of the package whose content is no longer in the store
        TaskBinaryBO files = WebContext.INSTANCE.cache().getBean(TaskBinaryBO.class);
        byte[] text = "site plan".getBytes(StandardCharsets.UTF_8);
        // The content is stored first. Giving the record a new, unused ObjectId as its gridfsUUID
        // then points it at content that does not exist.
        String fileID = files.add(text, files.getFileModel(text.length, "text/plain", "plan.txt"));
        FileDTO stored = files.load(fileID);
        stored.setGridfsUUID(new ObjectId().toHexString());
        files.update(fileID, stored);
        FileAttachment plan = new FileAttachment();
        plan.setContentID(fileID);
        plan.setFilename("plan.txt");
        plan.setFieldname("plan");
        plan.setMimetype("text/plain");
        AdditionalPackage pack = new AdditionalPackage();
        pack.setOrganId("organ-1");
        pack.setSubject("Building permit");
        pack.setAttachments(new ArrayList<>(Arrays.asList(plan)));
        String packID = WebContext.INSTANCE.cache().getBean(AdditionalPackageBO.class).add(pack);
        // Paths the bridge receives. The list must stay empty, because the send has to fail before
        // any request is made.
        List<String> sent = new CopyOnWriteArrayList<>();
        HttpServer bridge = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        bridge.createContext("/camel/restapi/transfer/", exchange -> {
            sent.add(exchange.getRequestURI().getPath());
            byte[] body = "[{\"status\":\"SUCCESS\"}]".getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        Map<String, String> settings = bridgeSettings(bridge);
        try {
            // Must fail with WebOSBOException, and the catch then checks the bridge was never
            // called.
            service("onegateadditionalexpway", params("package", packID, "receiver", "organ-gw"));
            fail("the package was sent without its attachment: " + sent);
        } catch (WebOSBOException expected) {
            assertTrue(sent.toString(), sent.isEmpty());
        } finally {
            settings.remove("camel.service.url");
            bridge.stop(0);
        }
    }

    @Test
    public void ticketIsMarkedUrgentOnItsRecordAndPackage() {
        // The record is found by its package id. Marking sets urgent on the returned record and on
        // the stored package.
        AdditionalPackage ticket = new AdditionalPackage();
        ticket.setOrganId("organ-1");
        String packID = WebContext.INSTANCE.cache().getBean(AdditionalPackageBO.class).add(ticket);
        RecordProcess record = new RecordProcess();
        record.setOrganId("organ-1");
        record.setAdditionalID(packID);
        WebContext.INSTANCE.cache().getBean(RecordProcessBO.class).add(record);
        assertTrue(((RecordProcess) service("onegaterecordurgent", params("additionalID", packID))).isUrgent());
        assertTrue(WebContext.INSTANCE.cache().getBean(AdditionalPackageBO.class).load(packID).isUrgent());
        AdditionalPackage other = new AdditionalPackage();
        other.setOrganId("organ-2");
        // A package of organ-2 with no record of its own. Marking it must be refused.
        String otherID = WebContext.INSTANCE.cache().getBean(AdditionalPackageBO.class).add(other);
        try {
            service("onegaterecordurgent", params("additionalID", otherID));
            fail("another firm's ticket was marked");
        } catch (WebOSBOException expected) {
        }
    }

    /** Lets the actor start the graph in the office's workflow context and, with a user, maps the user to it. */
    private static void actor(String graph, String actor, String user) {
        // The assignment lets the actor start the graph in organ-1's onegate context. When a user
        // is given, an actor map ties that user to the actor in the same context.
        ProcessActorModel start = new ProcessActorModel();
        start.setZone("organ-1");
        start.setContext("onegate");
        start.setGraphProcessUUID(graph);
        start.setActor(actor);
        WebContext.INSTANCE.cache().getBean(ProcessActorBO.class).assign(start);
        if (user != null) {
            ActorMapModel map = new ActorMapModel();
            map.setZone("organ-1");
            map.setContext("onegate");
            map.setActor(actor);
            map.setUsername(user);
            WebContext.INSTANCE.cache().getBean(ActorMapBO.class).add(map);
        }
    }

    private static String record(String graph, String status, String subject, String book, String order) {
        // Stored directly through the business object for organ-1 with the given graph, status,
        // subject, book and order. The new record's id is returned.
        RecordProcess record = new RecordProcess();
        record.setOrganId("organ-1");
        record.setGraphID(graph);
        record.setStatus(status);
        record.setSubject(subject);
        record.setRecordBook(book);
        record.setRecordOrder(order);
        return WebContext.INSTANCE.cache().getBean(RecordProcessBO.class).add(record);
    }

    @Test
    public void recordBooksAreThoseOfTheGraphsTheReceiverMayStart() {
        // The clerk is mapped to intake on graph-book. graph-closed has an actor but no user, so
        // its Book Z must not be listed.
        actor("graph-book", "intake", "clerk");
        actor("graph-closed", "archivist", null);
        record("graph-book", "INPROCESS", "Deed", "Book A", "1");
        record("graph-closed", "INPROCESS", "Deed", "Book Z", "1");
        List<?> books = ((ListDTO<?>) service("onegaterecordbooklist", params())).getElements();
        assertTrue(books.contains("Book A"));
        assertTrue(!books.contains("Book Z"));
    }

    @Test
    public void nextOrderInABookSkipsTheOrdersTaken() {
        record("graph-book", "CREATED", "Deed", "Book C", "1");
        record("graph-book", "CREATED", "Deed", "Book C", "3");
        // two records: order 3 would come next, but it is taken
        assertEquals(4L, ((JSONObject) service("onegatrecordbookcount", params("recordBook", "Book C"))).getLong("recordOrder"));
    }

    @Test
    public void managementSearchesAndCountsTheRecordsOfEveryGraphOfTheOffice() {
        // The manager role covers every graph of the office. graph-mngt has an organ-1 actor with
        // no user, and graph-foreign has none, so only the first record counts.
        CloudAASService.INSTANCE.cache().addAccount("manager", "pw".toCharArray(), "smartcloud_firm_user,smartcloud_management");
        PlatformTestSupport.login("manager", "pw");
        actor("graph-mngt", "planner", null);
        // Other tests also store INPROCESS records, so the count is taken before adding.
        long before = ((RecordSummaryDTO) service("onegatemngtrecordcount", params())).getOnegateProcess();
        record("graph-mngt", "INPROCESS", "Fence permit", "", "");
        record("graph-foreign", "INPROCESS", "Fence permit", "", "");
        assertEquals(before + 1, ((RecordSummaryDTO) service("onegatemngtrecordcount", params())).getOnegateProcess());
        // The keyword search returns only the record on the office's graph.
        SearchDTO<?> found = (SearchDTO<?>) service("onegatemngtrecordsearch", params("keyword", "Fence permit"));
        assertEquals(1, found.getTotal());
        assertEquals("graph-mngt", ((RecordProcess) found.getItems().get(0)).getGraphID());
    }

    @Test
    public void processUserSearchesAndCountsTheRecordsOfTheGraphsOfHisTasks() {
        // the clerk's ticket opens a task of the graph for its actor, the checker, whom the processor is mapped to
        actor("graph-pcst", "checker", "processor");
        // The clerk is also mapped to checker, so the clerk may submit the ticket that opens the
        // task.
        actor("graph-pcst", "checker", "clerk");
        Map<String, Object> ticket = params("form", form("graph-pcst"), "subject", "Well permit");
        // Submitted through an upload action on the office page. The form names graph-pcst.
        service("onegateprocesssubmit", ticket, uploadAction(ticket));
        CloudAASService.INSTANCE.cache().addAccount("processor", "pw".toCharArray(), "smartcloud_firm_user,smartcloud_process_user");
        // The processor holds smartcloud_process_user. The graphs that user sees are those of the
        // user's tasks.
        PlatformTestSupport.login("processor", "pw");
        long before = ((RecordSummaryDTO) service("onegatepcstrecordcount", params())).getOnegateProcess();
        record("graph-pcst", "INPROCESS", "Well drilling", "", "");
        record("graph-mngt", "INPROCESS", "Well drilling", "", "");
        // Only the graph-pcst record adds to the count, because the processor has no task on
        // graph-mngt.
        assertEquals(before + 1, ((RecordSummaryDTO) service("onegatepcstrecordcount", params())).getOnegateProcess());
        SearchDTO<?> found = (SearchDTO<?>) service("onegatepcstrecordsearch", params("keyword", "Well drilling"));
        assertEquals(1, found.getTotal());
        assertEquals("graph-pcst", ((RecordProcess) found.getItems().get(0)).getGraphID());
    }

    @Test
    public void receiverSearchesAndCountsTheRecordsOfTheGraphsHeMayStart() {
        // The clerk may start graph-desk as its desk actor. graph-closed's archivist has no user,
        // so its completed record is not counted for the clerk.
        actor("graph-desk", "desk", "clerk");
        long before = ((RecordSummaryDTO) service("onegatedeptrecordcount", params())).getOnegateCompleted();
        record("graph-desk", "COMPLETED", "Shop sign", "", "");
        record("graph-closed", "COMPLETED", "Shop sign", "", "");
        assertEquals(before + 1, ((RecordSummaryDTO) service("onegatedeptrecordcount", params())).getOnegateCompleted());
        SearchDTO<?> found = (SearchDTO<?>) service("onegatedeptrecordsearch", params("keyword", "Shop sign"));
        assertEquals(1, found.getTotal());
        assertEquals("graph-desk", ((RecordProcess) found.getItems().get(0)).getGraphID());
    }

    @Test
    public void externalFileSignedWithItsCertificateAloneIsVerified() throws Exception {
        // A fresh 2048-bit RSA key pair and a self-signed certificate valid from one minute ago to
        // one hour ahead, so the verification falls within its validity.
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        KeyPair keys = generator.generateKeyPair();
        X500Name name = new X500Name("CN=t019 signer");
        X509CertificateHolder cert = new JcaX509v3CertificateBuilder(name, BigInteger.ONE, new Date(System.currentTimeMillis() - 60000),
                new Date(System.currentTimeMillis() + 3600000), name, keys.getPublic())
                .build(new JcaContentSignerBuilder("SHA256withRSA").build(keys.getPrivate()));
        byte[] signed;
        // A one-page blank PDF is saved and loaded again, so the signature is added to a loaded
        // document and written as an incremental update.
        try (PDDocument doc = new PDDocument(); ByteArrayOutputStream blank = new ByteArrayOutputStream(); ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            doc.addPage(new PDPage());
            doc.save(blank);
            try (PDDocument pdf = PDDocument.load(blank.toByteArray())) {
                // an adbe.x509.rsa_sha1 signature: its Cert is the one certificate, its Contents the RSA signature
                PDSignature signature = new PDSignature();
                signature.setFilter(PDSignature.FILTER_ADOBE_PPKLITE);
                signature.setSubFilter(PDSignature.SUBFILTER_ADBE_X509_RSA_SHA1);
                signature.setName("t019 signer");
                signature.setSignDate(Calendar.getInstance());
                // The certificate's DER bytes go into the Cert entry as a PDF string, with no
                // chain beside them.
                signature.getCOSObject().setItem(COSName.getPDFName("Cert"), new COSString(cert.getEncoded()));
                // PDFBox passes the signed byte ranges to this callback. The SHA1withRSA signature
                // is wrapped as a DER octet string to fill Contents.
                pdf.addSignature(signature, content -> {
                    try {
                        Signature rsa = Signature.getInstance("SHA1withRSA");
                        rsa.initSign(keys.getPrivate());
                        rsa.update(IOUtils.toByteArray(content));
                        return new DEROctetString(rsa.sign()).getEncoded();
                    } catch (GeneralSecurityException e) {
                        // Checked security exceptions become IOException, the only checked
                        // exception the callback may throw.
                        throw new IOException(e);
                    }
                });
                // saveIncremental runs the callback and writes the result, so the signed bytes
                // exist only after it.
                pdf.saveIncremental(out);
            }
            signed = out.toByteArray();
        }
        TaskBinaryBO files = WebContext.INSTANCE.cache().getBean(TaskBinaryBO.class);
        // Stored as application/pdf. The verify service reads it back by this id.
        String fileID = files.add(signed, files.getFileModel(signed.length, "application/pdf", "signed.pdf"));
        List<?> signatures = ((ListDTO<?>) service("onegateexternaldatasignverify", params("fileId", fileID))).getElements();
        assertEquals(1, signatures.size());
        SignatureItem signer = ((SignatureDTO) signatures.get(0)).getSigns().get(0);
        assertEquals("t019 signer", ((SignatureDTO) signatures.get(0)).getName());
        // One signature, carrying the name set above, verified against the certificate in its own
        // dictionary.
        assertTrue(signer.isVerified());
    }

    @Test
    public void taskFileIsViewedWithTheTypeItWasStoredWith() throws Exception {
        TaskBinaryBO files = WebContext.INSTANCE.cache().getBean(TaskBinaryBO.class);
        byte[] csv = "name,town\nJane Roe,Town office\n".getBytes(StandardCharsets.UTF_8);
        String fileID = files.add(csv, files.getFileModel(csv.length, "text/csv", "applicants.csv"));
        // The view runs with an active request scope, an action context and a servlet response
        // set. All of these are cleared in finally.
        RequestContextController request = PlatformTestSupport.host().createInstance().select(RequestContextController.class).get();
        request.activate();
        try {
            ActionContext.setContext(new ActionContext(new HashMap<String, Object>()));
            ServletActionContext.setResponse(new MockHttpServletResponse());
            FileDownloadAction view = new FileDownloadAction();
            service("onegatebinaryview", params("binary", fileID), view);
            // The content type is the one the file was stored with, text/csv.
            assertEquals("text/csv", view.getContentType());
        } finally {
            ActionContext.setContext(null);
            request.deactivate();
        }
    }

    @Test
    public void recordIsViewedWithItsRequestWithinTheOfficeOnly() {
        TaskRequest request = new TaskRequest();
        request.setSubject("Tree felling");
        String requestID = WebContext.INSTANCE.cache().getBean(TaskRequestBO.class).add(request);
        RecordProcess record = new RecordProcess();
        record.setOrganId("organ-1");
        record.setRequestID(requestID);
        String recordID = WebContext.INSTANCE.cache().getBean(RecordProcessBO.class).add(record);
        // The view can be found by record id or by request id, and either way it returns record
        // and request together.
        assertEquals("Tree felling", ((RecordViewDTO) service("onegatedeptrecordview", params("record", recordID))).getRequest().getSubject());
        assertEquals(recordID, ((RecordViewDTO) service("onegatedeptrecordview", params("request", requestID))).getRecord().getUuid());
        // The same object, now owned by organ-2, is added again under a new id. That record's view
        // must be refused.
        record.setOrganId("organ-2");
        String otherID = WebContext.INSTANCE.cache().getBean(RecordProcessBO.class).add(record);
        try {
            service("onegatedeptrecordview", params("record", otherID));
            fail("another firm's record was viewed");
        } catch (WebOSBOException expected) {
        }
    }

    @Test
    public void submittedTicketStartsItsProcessAndItsRecordGoesInProcess() {
        actor("graph-ticket", "counter", "clerk");
        // The ticket form is tied to graph-ticket, which the clerk may start as counter.
        String formID = form("graph-ticket");
        AdditionalPackage ticket = new AdditionalPackage();
        ticket.setOrganId("organ-1");
        ticket.setSourceAddress(new Organization("organ-1", "Town office", ""));
        ticket.setAuthor(new SignerInfo("", "", "Jane Roe"));
        ticket.getRequestData().put("procedureID", "P-sign");
        String packID = WebContext.INSTANCE.cache().getBean(AdditionalPackageBO.class).add(ticket);
        // Due 86,400,000 ms (24 hours) ahead. appointment and expiredTime are put in as longs
        // after params() builds the map.
        long due = System.currentTimeMillis() + 86400000L;
        Map<String, Object> params = params("form", formID, "additionalID", packID, "hour", "8", "subject", "Shop sign ticket",
                "recordBook", "Book S");
        params.put("appointment", due);
        params.put("expiredTime", due);
        // onegateprocesssubmit runs with an upload action on the office page, which returns the
        // new request.
        TaskRequest request = (TaskRequest) service("onegateprocesssubmit", params, uploadAction(params));
        ProcessInstanceModel process = WebContext.INSTANCE.cache().getBean(ProcessInstanceBO.class).load(
                WebContext.INSTANCE.cache().getBean(TaskRequestBO.class).load(request.getUuid()).getProcessUUID());
        assertEquals("graph-ticket", process.getGraphUUID());
        // The process variable element holds the request id, which links process and request.
        assertEquals(request.getUuid(), process.getVariables().get("element").getValue());
        RecordProcess record = WebContext.INSTANCE.cache().getBean(RecordProcessBO.class).loadByRequest(request.getUuid());
        assertEquals("INPROCESS", record.getStatus());
        assertEquals("Book S", record.getRecordBook());
        // the ticket's task waits in the receiver's list until he executes it, which ends its process
        TaskHistory open = null;
        // The receiver's open task list. This request's task is picked out by request id.
        for (Object item : ((ListDTO<?>) service("onegateapptasklist", params())).getElements()) {
            if (request.getUuid().equals(((TaskOpenDTO) item).getRequest().getUuid())) {
                open = ((TaskOpenDTO) item).getHistory();
            }
        }
        assertEquals(Arrays.asList("counter"), open.getActors());
        // Executing that one task completes both the request and its process.
        service("firmtaskprocessexecutor", params("task", open.getTaskID()));
        assertEquals("COMPLETED", WebContext.INSTANCE.cache().getBean(TaskRequestBO.class).load(request.getUuid()).getStatus());
        assertEquals("Completed", WebContext.INSTANCE.cache().getBean(ProcessInstanceBO.class).load(process.getUuid()).getStatus());
        // a receiver no actor of the graph is mapped to may not start it
        CloudAASService.INSTANCE.cache().addAccount("clerk2", "pw".toCharArray(), "smartcloud_firm_user,smartcloud_receiver");
        // clerk2 holds the receiver role but has no actor map on the graph, so the start is
        // refused.
        PlatformTestSupport.login("clerk2", "pw");
        FileUploadAction refused = uploadAction(params);
        try {
            service("onegateprocesssubmit", params, refused);
            fail("a process was started by a user who may not start it");
        } catch (WebOSBOException expected) {
            // The refusal appears as SECURITY_DINIED in the action's violation.
            assertTrue(JSONSerializer.toJSON(refused.getViolation()).toString().contains("SECURITY_DINIED"));
        }
    }

    /** The ticket form of the graph, as its id. */
    /** Starts the bridge and names it in the camel.service.url setting; the caller removes the setting. */
    private static Map<String, String> bridgeSettings(HttpServer bridge) {
        // Starts the server, calls online() on the bridge client, and points camel.service.url at
        // the server under /camel. The caller gets back the shared settings map and removes the
        // URL from it afterwards.
        bridge.start();
        WebContext.INSTANCE.cache().getBean(CamelUtilBO.class).online();
        Map<String, String> settings = PairValueManager.INSTANCE.reference().getItem("cloud-camel-config");
        settings.put("camel.service.url", "http://127.0.0.1:" + bridge.getAddress().getPort() + "/camel");
        return settings;
    }

    private static String form(String graph) {
        // A ticket form for the graph, stored through its business object. Its id goes into the
        // form parameter.
        TaskUIForm form = new TaskUIForm();
        form.setName("Ticket form");
        form.setGraphID(graph);
        return WebContext.INSTANCE.cache().getBean(TaskUIFormBO.class).add(form);
    }

    private static FileUploadAction uploadAction(Map<String, Object> params) {
        // Like siteAction, on the same office page, but built as a FileUploadAction, which the
        // submit service is called with.
        AbstractBaseAction plain = PlatformTestSupport.action(params);
        return new FileUploadAction(new PageDTO(siteID, "page", "/onegate", false), plain.getWebScope(), params,
                plain.getHttpServletRequest(), plain.getHttpServletResponse());
    }
}
