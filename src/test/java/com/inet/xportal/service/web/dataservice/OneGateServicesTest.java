package com.inet.xportal.service.web.dataservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.service.web.bo.AdministrativeFirmBO;
import com.inet.xportal.service.web.bo.ReportRecordBO;
import com.inet.xportal.service.web.bo.ServiceCategoryBO;
import com.inet.xportal.service.web.action.OGDownloadAction;
import com.inet.xportal.service.web.data.IndustryDictionary;
import com.inet.xportal.service.web.data.QuarterReportDTO;
import com.inet.xportal.service.web.data.RecordCheckDTO;
import com.inet.xportal.service.web.data.SummaryFirmDTO;
import com.inet.xportal.service.web.data.SummaryReportDTO;
import com.inet.xportal.service.web.model.AdministrativeFirmModel;
import com.inet.xportal.service.web.model.AdministrativeFormRemoteModel;
import com.inet.xportal.service.web.model.HttpResponseModel;
import com.inet.xportal.service.web.model.ReportRecordModel;
import com.inet.xportal.service.web.model.ServiceCategoryModel;
import com.inet.xportal.service.web.utils.DateUtils;
import com.inet.xportal.test.PlatformTestSupport;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.cache.DataServiceManager;
import com.inet.xportal.web.cache.PageManager;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.data.DataServiceDTO;
import com.inet.xportal.web.data.IdentityDTO;
import com.inet.xportal.web.data.ListDTO;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.util.BeanUtil;

import com.opensymphony.xwork2.ActionContext;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import javax.enterprise.context.control.RequestContextController;

import org.apache.commons.io.IOUtils;
import org.apache.struts2.ServletActionContext;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletResponse;

/** The one-gate portal's local firms, report summaries, categories and gates, and a remote lookup up to its host. */
public class OneGateServicesTest {

    @Before
    public void admin() {
        // Every test runs logged in as admin.
        PlatformTestSupport.login("admin", "admin-secret");
    }

    @After
    public void logout() {
        PlatformTestSupport.anonymous();
    }

    /**
     * Calls a service on its page served on the start's site, or on the system page, as the JSON-RPC dispatch does, when
     * it has no page; where its page request names a model, the framework's parameter binding fills that model from the
     * request before the service runs.
     */
    private static Object modelService(String name, Map<String, Object> params) {
        AbstractBaseAction action = PlatformTestSupport.action(params);
        // The service's registration gives its class, whose XPortalPageRequest annotation, when
        // present, names the page URI and the model class.
        DataServiceDTO dto = DataServiceManager.INSTANCE.cache().getItem(name);
        XPortalPageRequest page = dto.getClazz().getAnnotation(XPortalPageRequest.class);
        // The page is the annotated page looked up under /xsite/ plus its uri, or the system page
        // when the class has no annotation; in either case it is cloned onto the current site id
        // before being stored as the __pageid request attribute.
        action.getHttpServletRequest().setAttribute("__pageid", (page == null ? PageManager.INSTANCE.systemPageID()
                : PageManager.INSTANCE.getPageByURI("/xsite/" + page.uri())).cloneWithSite(WebContext.INSTANCE.cache().getSiteID()));
        try {
            if (page != null) {
                // The model field is declared in AbstractBaseAction and is not reachable from
                // here, so it is set by reflection to the instance BeanUtil builds from params for
                // the class that page.model() names.
                Field model = AbstractBaseAction.class.getDeclaredField("model");
                model.setAccessible(true);
                model.set(action, BeanUtil.getModel(Class.forName(page.model()), params));
            }
        } catch (ReflectiveOperationException e) {
            // A missing field or model class is rethrown unchecked, so the caller needs no throws
            // clause and the test fails at once.
            throw new IllegalStateException(e);
        }
        // The service bean is looked up by its registered name and class and run with a copy of
        // params.
        DataServiceMarker marker = (DataServiceMarker) WebContext.INSTANCE.cache().getBean(name, dto.getClazz());
        WebDataService result = marker.execution(action, dto, new HashMap<String, Object>(params));
        // A service that returns no WebDataService yields null here; ogprocedure relies on this
        // for a firm that is not the registered gate.
        return result == null ? null : result.getData();
    }

    private static String firm(String name, String remote) {
        Map<String, Object> params = new HashMap<>();
        params.put("name", name);
        params.put("remoteURI", remote);
        // admtfirmcreate answers with an IdentityDTO, and its uuid is the firm id that the other
        // services take as their firm parameter.
        return ((IdentityDTO) modelService("admtfirmcreate", params)).getUuid();
    }

    @Test
    public void firmIsCreatedForTheSiteAndListed() {
        String id = firm("Land office", "http://127.0.0.1:1/land");
        AdministrativeFirmModel stored = WebContext.INSTANCE.cache().getBean("AdministrativeFirmBO", AdministrativeFirmBO.class).load(id);
        assertEquals("Land office", stored.getName());
        // No site is passed to admtfirmcreate, yet the stored firm is expected to carry one.
        assertNotNull(stored.getSite());
        SearchDTO<?> list = (SearchDTO<?>) PlatformTestSupport.service("admtfirmlist", new HashMap<String, Object>());
        boolean listed = false;
        // The list can hold firms created by other tests, so the loop searches for this id instead
        // of checking a count.
        for (Object item : list.getItems()) {
            listed |= id.equals(((AdministrativeFirmModel) item).getUuid());
        }
        assertTrue(listed);
    }

    @Test
    public void rangeSummaryReadsTheStoredReportOfEachRemoteFirm() {
        String id = firm("Tax office", "http://127.0.0.1:1/tax");
        AdministrativeFirmModel firm = WebContext.INSTANCE.cache().getBean("AdministrativeFirmBO", AdministrativeFirmBO.class).load(id);
        // getByMonth(2, 2020) gives the period that getDateDisplay turns into a start and end
        // pair, and the stored report uses that same pair so a summary asked for start 2, year
        // 2020, range 1 finds it.
        String[] range = DateUtils.getDateDisplay(DateUtils.getByMonth(2, 2020));
        ReportRecordModel report = new ReportRecordModel();
        report.setSite(firm.getSite());
        report.setFirm(id);
        report.setStart(range[0]);
        report.setEnd(range[1]);
        report.setReceived(7);
        WebContext.INSTANCE.cache().getBean("OGateReportRecordBO", ReportRecordBO.class).add(report);

        Map<String, Object> params = new HashMap<>();
        params.put("start", 2);
        params.put("year", 2020);
        params.put("range", 1);
        QuarterReportDTO summary = (QuarterReportDTO) PlatformTestSupport.service("ogrrrangesummary", params);
        // The firms map of each quarter is keyed by the firm's remote URI, not its uuid, and the
        // received count of 7 comes from the stored record, since the address on port 1 gives no
        // answer.
        assertEquals(7, summary.getQuarters().get(0).getFirms().get("http://127.0.0.1:1/tax").getReceived());
    }

    @Test
    public void rangeSummaryPastDecemberDatesItsMonthsInTheNextYear() {
        firm("Court office", "http://127.0.0.1:1/court");
        Map<String, Object> params = new HashMap<>();
        // Start month 12 with range 2 covers December 2020 and the month after it, and the second
        // entry's year shows that the month is dated in 2021.
        params.put("start", 12);
        params.put("year", 2020);
        params.put("range", 2);
        QuarterReportDTO summary = (QuarterReportDTO) PlatformTestSupport.service("ograngesummary", params);
        assertEquals(2020, summary.getQuarters().get(0).getYear());
        assertEquals(2021, summary.getQuarters().get(1).getYear());
    }

    @Test
    public void categoryAndGateAreStoredForTheSite() {
        Map<String, Object> params = new HashMap<>();
        params.put("name", "Land");
        params.put("prefix", "land");
        // categorycreate goes through modelService because it reads its bound page model, and the
        // category is then found again by site, prefix and name.
        ServiceCategoryModel category = (ServiceCategoryModel) modelService("categorycreate", params);
        ServiceCategoryBO bo = WebContext.INSTANCE.cache().getBean("ServiceCategoryBO", ServiceCategoryBO.class);
        assertEquals(category.getUuid(), bo.load(category.getSite(), "land", "Land").getUuid());

        Map<String, Object> gate = new HashMap<>();
        gate.put("name", "gate-1");
        gate.put("value", "http://127.0.0.1:1/gate");
        // ogfirmcreate stores the value as the site's one gate, which loadOneGate then finds for
        // the category's site.
        assertNotNull(modelService("ogfirmcreate", gate));
        assertNotNull(bo.loadOneGate(category.getSite()));

        // the procedure catalogue asks only a registered gate, which does not answer here
        Map<String, Object> procedures = new HashMap<>();
        procedures.put("firm", "http://127.0.0.1:1/other");
        // A firm address other than the registered gate makes ogprocedure return nothing.
        assertNull(modelService("ogprocedure", procedures));
        procedures.put("firm", "http://127.0.0.1:1/gate");
        try {
            // The registered gate is on port 1, where nothing answers, so the call must fail with
            // WebOSBOException.
            modelService("ogprocedure", procedures);
            fail("the procedures of an unreachable gate were loaded");
        } catch (WebOSBOException expected) {
        }
    }

    @Test
    public void remoteAgencyLookupGoesToTheFirmsOneGateService() {
        Map<String, Object> params = new HashMap<>();
        // Without a firm parameter, ogagency answers with an IdentityDTO whose uuid is
        // MISSING-FIRM instead of throwing.
        assertEquals("MISSING-FIRM", ((IdentityDTO) PlatformTestSupport.service("ogagency", params)).getUuid());
        // no one-gate service answers at the firm's address
        params.put("firm", firm("Health office", "http://127.0.0.1:1/health"));
        try {
            PlatformTestSupport.service("ogagency", params);
            fail("the agencies of an unreachable gate were loaded");
        } catch (WebOSBOException expected) {
        }
    }

    /** A firm's one-gate service on 127.0.0.1, answering each operation with the given body and keeping what was asked. */
    private static HttpServer gate(Map<String, String> asked, String... pathBody) throws IOException {
        // Port 0 lets the system pick a free port, which callers read back through getAddress(); a
        // backlog of 0 means the system default.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The arguments come in path and body pairs; an odd count fails with
        // ArrayIndexOutOfBoundsException on the last path.
        for (int i = 0; i < pathBody.length; i += 2) {
            // The body is encoded once per path outside the handler, and its length is sent as the
            // exact content length.
            byte[] body = pathBody[i + 1].getBytes(StandardCharsets.UTF_8);
            server.createContext("/gate/" + pathBody[i], exchange -> {
                // The request body is read before the response is written and is keyed by the
                // request path, so a second call to the same path replaces the first.
                asked.put(exchange.getRequestURI().getPath(), IOUtils.toString(exchange.getRequestBody(), StandardCharsets.UTF_8));
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
                exchange.close();
            });
        }
        // The server is started before it is returned, so the caller owns it and must stop it.
        server.start();
        return server;
    }

    @Test
    public void proceduresAgenciesRecordsAndFormsComeFromTheFirmsOneGate() throws Exception {
        Map<String, String> asked = new HashMap<>();
        HttpServer server = gate(asked,
                "procedure/search", "{\"items\":[{\"id\":5,\"name\":\"Land title\",\"eformUUID\":\"ef-5\",\"agency\":\"Land agency\"}]}",
                "dictionary/loadOneGateAgency", "{\"dictionarys\":[{\"name\":\"Land agency\",\"description\":\"Land and housing\"}]}",
                "record/search", "{\"items\":[{\"id\":9,\"docWorkId\":3,\"fullname\":\"Jane Roe\",\"status\":\"DONE\"}]}",
                "material/download", "form bytes",
                "analysis/analytics", "{\"pending\":1,\"received\":4,\"ontime\":2,\"before_appointment\":1,\"solved\":3}");
        try {
            // The contexts sit under /gate/, matching this remote URI, so the services are
            // expected to add paths such as /procedure/search to the firm's address.
            String id = firm("Records office", "http://127.0.0.1:" + server.getAddress().getPort() + "/gate");
            Map<String, Object> params = new HashMap<>();
            params.put("firm", id);
            params.put("keyword", "land");
            SearchDTO<?> procedures = (SearchDTO<?>) PlatformTestSupport.service("ogadtm", params);
            AdministrativeFormRemoteModel procedure = (AdministrativeFormRemoteModel) procedures.getItems().get(0);
            assertEquals("ef-5", procedure.getEformUUID());
            // The firm id on each procedure is the caller's firm parameter, since the remote JSON
            // carries no firm id.
            assertEquals(id, procedure.getFirmID());
            // The caller's keyword parameter is sent to procedure search as keywords, while record
            // search below sends it as keyword.
            assertTrue(asked.get("/gate/procedure/search").contains("\"keywords\":\"land\""));

            ListDTO<?> agencies = (ListDTO<?>) PlatformTestSupport.service("ogagency", params);
            assertEquals("Land agency", ((IndustryDictionary) agencies.getElements().get(0)).getName());

            // the summary asks every remote firm of the site; those that don't answer are left out
            SummaryReportDTO summary = (SummaryReportDTO) modelService("ogsummary", new HashMap<String, Object>());
            SummaryFirmDTO counts = summary.getFirms().get("http://127.0.0.1:" + server.getAddress().getPort() + "/gate");
            assertEquals(4, counts.getReceived());
            // The expected ontime of 3 equals the remote's solved count, not its ontime of 2.
            assertEquals(3, counts.getOntime());

            RecordCheckDTO records = (RecordCheckDTO) PlatformTestSupport.service("ogrecord", params);
            assertEquals("Jane Roe", records.getRecords().get(0).getFullname());
            assertTrue(asked.get("/gate/record/search").contains("\"keyword\":\"land\""));

            // the download is a Struts action, run in the request context the web container opens
            RequestContextController request = PlatformTestSupport.host().createInstance().select(RequestContextController.class).get();
            request.activate();
            // The action writes through Struts' ServletActionContext, so an empty ActionContext is
            // set and the mock response is attached to it to capture the bytes.
            ActionContext.setContext(new ActionContext(new HashMap<String, Object>()));
            MockHttpServletResponse response = new MockHttpServletResponse();
            ServletActionContext.setResponse(response);
            OGDownloadAction download = PlatformTestSupport.managed(OGDownloadAction.class);
            HttpResponseModel form = new HttpResponseModel();
            form.setFirm(id);
            form.setUuid("form-1");
            form.setExtension("pdf");
            Field model = AbstractBaseAction.class.getDeclaredField("model");
            model.setAccessible(true);
            // As in modelService, the download's form is put into the private model field by
            // reflection.
            model.set(download, form);
            assertEquals("success", download.execute());
            assertEquals("form bytes", response.getContentAsString());
            // The form uuid is sent to the gate's download path as JSON, and the plain bytes the
            // gate returns become the response body unchanged.
            assertTrue(asked.get("/gate/material/download").contains("\"uuid\":\"form-1\""));
            request.deactivate();
        } finally {
            // The ActionContext is cleared and the server stopped at once even when an assertion
            // fails, so later tests don't see either one.
            ActionContext.setContext(null);
            server.stop(0);
        }
        // a record search without its keyword asks no one
        assertEquals("MISSING-FIRM", ((IdentityDTO) PlatformTestSupport.service("ogrecord", new HashMap<String, Object>())).getUuid());
    }
}
