/*
 * Exercises the records-core link under its admin role. It covers firm tokens updated and listed
 * through data services, the briefcase send and delete services with the role check on listing,
 * and the event service that turns a request's status message into a briefcase. The forwarding
 * test runs one local HTTP server that answers both the gateway's citizen-profile path and the
 * core's submit and delete paths, and it points the shared settings at that server. Each test
 * starts logged in as an account holding smartcloud_mscore_admin and ends anonymous.
 */
package com.inet.xportal.frameapi;

import static com.inet.xportal.test.PlatformTestSupport.params;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.inet.xportal.frameapi.bo.MsCoreBriefcaseBO;
import com.inet.xportal.frameapi.bo.MsCoreTokenBO;
import com.inet.xportal.frameapi.model.MsCoreBriefcase;
import com.inet.xportal.frameapi.model.MsCoreToken;
import com.inet.xportal.frameapi.service.MsCoreEventService;
import com.inet.xportal.framecore.message.MsCoreMessage;
import com.inet.xportal.itask.bo.AdditionalPackageBO;
import com.inet.xportal.itask.bo.TaskRequestBO;
import com.inet.xportal.itask.model.AdditionalPackage;
import com.inet.xportal.itask.model.TaskRequest;
import com.inet.xportal.nosql.web.cache.PairValueManager;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.test.PlatformTestSupport;
import com.inet.xportal.web.cache.CloudAASService;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.expressway.bo.ExpwayUtilBO;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.apache.commons.io.IOUtils;

import org.apache.shiro.authz.UnauthorizedException;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The records-core link: firm tokens, the briefcase, forwarding a request's status. */
public class MsCoreJobsTest {

    @Before
    public void mscoreAdmin() {
        // Runs before every test, so each one starts with the platform up and the mscore account
        // logged in.
        PlatformTestSupport.platform();
        CloudAASService.INSTANCE.cache().addAccount("mscore", "pw".toCharArray(), "smartcloud_mscore_admin");
        PlatformTestSupport.login("mscore", "pw");
    }

    @After
    public void logout() {
        PlatformTestSupport.anonymous();
    }

    @Test
    public void firmTokenIsUpdatedAndListed() {
        MsCoreTokenBO bo = WebContext.INSTANCE.cache().getBean(MsCoreTokenBO.class);
        // addFirm returns the id of the stored token entry, which the update service uses to find
        // it. The update then sets the token text that loadByOrgan returns for firm-1.
        String id = bo.addFirm("firm-1", "First firm");
        PlatformTestSupport.service("mscorefirmtokenupdate",
                params("tokenID", id, "firmID", "firm-1", "firmName", "First firm", "token", "tk-1"));
        assertEquals("tk-1", bo.loadByOrgan("firm-1").getToken());
        // One token entry is stored at this point, so the list holds one item.
        SearchDTO<?> list = (SearchDTO<?>) PlatformTestSupport.service("mscorefirmtokenlist", params());
        assertEquals(1, list.getItems().size());
        // an unknown token is not stored
        PlatformTestSupport.service("mscorefirmtokenupdate", params("tokenID", "5f0000000000000000000000", "token", "x"));
        assertEquals(1, ((SearchDTO<?>) PlatformTestSupport.service("mscorefirmtokenlist", params())).getItems().size());
    }

    @Test
    public void briefcaseSendAndDeleteAreHandedOnAndOthersRefused() {
        // Send and delete both answer SUCCESS, even for request and package ids never stored here.
        assertEquals("SUCCESS", PlatformTestSupport.service("mscorebriefcasesend", params("requestID", "r", "additionalID", "a")));
        assertEquals("SUCCESS", PlatformTestSupport.service("mscorebriefcasedelete", params("requestID", "r", "additionalID", "a")));
        // The platform admin account lacks the mscore admin role, so listing must throw Shiro's
        // UnauthorizedException. The @After logs out either way.
        PlatformTestSupport.login("admin", "admin-secret");
        try {
            PlatformTestSupport.service("mscorebriefcaselist", params());
            fail("the briefcase was listed without the mscore_admin role");
        } catch (UnauthorizedException expected) {
        }
    }

    @Test
    public void requestStatusIsForwardedIntoABriefcase() throws Exception {
        // organ-7 is both the firm given a token here and the package's source organ. It comes
        // back as the briefcase's firmID. The package's request data carries the profile id the
        // gateway is asked for.
        WebContext.INSTANCE.cache().getBean(MsCoreTokenBO.class).addFirm("organ-7", "Organ seven");
        TaskRequest request = new TaskRequest();
        request.setName("Licences");
        request.setSubject("Licence");
        String requestID = WebContext.INSTANCE.cache().getBean(TaskRequestBO.class).add(request);
        AdditionalPackage pack = new AdditionalPackage();
        pack.getSourceAddress().setOrganId("organ-7");
        pack.getSourceAddress().setOrganName("Organ seven");
        pack.getRequestData().put("profileID", "citizen-1");
        pack.getRequestData().put("ticketID", "T-1");
        String packID = WebContext.INSTANCE.cache().getBean(AdditionalPackageBO.class).add(pack);

        // the citizen's profile comes from the gateway and the package goes to the records core: both are outside
        // hosts, served here on 127.0.0.1 and named in the gateway's settings
        WebContext.INSTANCE.cache().getBean(ExpwayUtilBO.class).online();
        HttpServer gateway = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        gateway.createContext("/app/restapi/ticket/userprofile/citizen-1", exchange -> {
            byte[] body = "{\"uuid\":\"citizen-1\",\"fullname\":\"Jane Roe\"}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        StringBuilder submitted = new StringBuilder();
        gateway.createContext("/core/submitInstance", exchange -> {
            // The submitted body is kept so the end of the test can check that the applicant's
            // name reached the core.
            submitted.append(new String(IOUtils.toByteArray(exchange.getRequestBody()), StandardCharsets.UTF_8));
            // The core's answer. Its msg value comes back as the briefcase's core id, core-42.
            byte[] body = "{\"status\":\"SUCCESS\",\"msg\":\"core-42\"}".getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        gateway.createContext("/core/deleteInstance", exchange -> {
            byte[] body = "{\"status\":\"SUCCESS\"}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        gateway.start();
        String host = "http://127.0.0.1:" + gateway.getAddress().getPort();
        Map<String, String> settings = PairValueManager.INSTANCE.reference().getItem("cloud-expressway-config");
        // The gateway URL is set before both deliveries, so the profile can be read each time.
        // Only the core URL changes between them.
        settings.put("expway.service.url", host + "/app");
        MsCoreMessage message = new MsCoreMessage();
        message.setRequestID(requestID);
        message.setAdditionalID(packID);
        message.setStatus("MSCORE_SUBMIT");
        MsCoreEventService events = WebContext.INSTANCE.cache().getBean("MsCoreEventService", MsCoreEventService.class);
        MsCoreBriefcaseBO briefcases = WebContext.INSTANCE.cache().getBean(MsCoreBriefcaseBO.class);
        try {
            // the records core is not named: the fixed host can't be reached, the briefcase keeps the package unsubmitted
            events.delivery(message);
            // The only briefcase at this point, for the first package.
            MsCoreBriefcase unsent = briefcases.query().getItems().get(0);
            // Submit 0, no core id and an empty result mark a package the core never accepted.
            assertEquals(0L, unsent.getSubmit());
            assertNull(unsent.getMsCoreID());
            assertEquals("", unsent.getSubmitResult());
            // named in the settings, the core takes the next package (one briefcase per firm, request and package)
            settings.put("mscore.service.url", host + "/core/");
            // Clearing uuid makes add store the package again under a new id, so this delivery
            // gets a briefcase of its own.
            pack.setUuid(null);
            message.setAdditionalID(WebContext.INSTANCE.cache().getBean(AdditionalPackageBO.class).add(pack));
            events.delivery(message);
            // the delete of a package already in the core goes through its briefcase
            PlatformTestSupport.service("mscorebriefcasedelete", params("requestID", requestID, "additionalID", message.getAdditionalID()));
        } finally {
            // These settings are shared with other test classes, so both URLs are removed before
            // the assertions, whether or not the deliveries threw.
            settings.remove("expway.service.url");
            settings.remove("mscore.service.url");
            gateway.stop(0);
        }
        SearchDTO<MsCoreBriefcase> cases = briefcases.query();
        assertEquals(2, cases.getItems().size());
        // Two briefcases exist by now, and their order is not relied on, so the submitted one is
        // picked by its core id.
        MsCoreBriefcase briefcase = "core-42".equals(cases.getItems().get(0).getMsCoreID()) ? cases.getItems().get(0) : cases.getItems().get(1);
        assertEquals("organ-7", briefcase.getFirmID());
        assertEquals(requestID, briefcase.getRequestID());
        assertEquals("core-42", briefcase.getMsCoreID());
        // Positive submit and deleted values record the send to the core and the later delete. The
        // unsent briefcase kept submit at 0.
        assertTrue(briefcase.getSubmit() > 0);
        assertTrue(briefcase.getDeleted() > 0);
        // The applicant name stored in the package data came from the gateway's profile for
        // citizen-1.
        assertEquals("Jane Roe", briefcase.getPkgData().getData().getApplicant_name());
        assertTrue(submitted.toString(), submitted.toString().contains("Jane Roe"));
    }
}
