/*
 * Exercises the notification module: template services called on a page of the test site, and
 * MessageFactory.send through unpriced, priced, unknown and bean-less providers. The @Before hook
 * fills the static siteID once, adds two accounts before each test and logs in as the
 * administrator. The @After hook logs out and clears the proxy and SMTP system properties a test
 * may have set. The service helper builds its own action on that site's page, and ack builds the
 * message every send takes, with code 4711 among its values.
 */
package com.inet.xportal.notify;

import static com.inet.xportal.test.PlatformTestSupport.params;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.inet.xportal.billing.bo.BillingHistoryBO;
import com.inet.xportal.billing.bo.UserQuotationBO;
import com.inet.xportal.billing.model.BillingHistory;
import com.inet.xportal.billing.model.UserQuotation;
import com.inet.xportal.nosql.web.AccountAdministrationTest;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.notify.bo.NotifyProviderBO;
import com.inet.xportal.notify.bo.NotifyTemplateBO;
import com.inet.xportal.notify.model.NotifyTemplate;
import com.inet.xportal.protocol.impl.AckMessageImpl;
import com.inet.xportal.test.PlatformTestSupport;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.cache.CloudAASService;
import com.inet.xportal.web.cache.DataServiceManager;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.data.DataServiceDTO;
import com.inet.xportal.web.data.PageDTO;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.interfaces.WebDataService;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.sun.net.httpserver.HttpServer;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

import javax.mail.internet.MimeMessage;

import org.apache.shiro.authz.UnauthorizedException;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** 023 jobs: templates per provider, sending through a priced provider (quota, billing), VHT SMS, e-mail. */
public class NotifyJobsTest {

    private static String siteID;

    @Before
    public void firmAdmin() {
        if (siteID == null) {
            AccountAdministrationTest.site();
            siteID = WebContext.INSTANCE.cache().getSiteID();
        }
        // Runs before every test. notifyadmin holds the firm-admin role and notifyuser only the
        // firm-user role, which templateServicesNeedAnAdminOfTheFirm relies on.
        CloudAASService.INSTANCE.cache().addAccount("notifyadmin", "pw".toCharArray(),
                "smartcloud_firm_user,smartcloud_firm_admin");
        CloudAASService.INSTANCE.cache().addAccount("notifyuser", "pw".toCharArray(), "smartcloud_firm_user");
        PlatformTestSupport.login("notifyadmin", "pw");
    }

    @After
    public void logout() {
        PlatformTestSupport.anonymous();
        // Cleared so that a proxy or SMTP target set by one test does not redirect HTTP or mail in
        // the next.
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        System.clearProperty("mail.smtp.host");
        System.clearProperty("mail.smtp.port");
    }

    /** Calls a service on a page of the test firm's site. */
    private static Object service(String name, Map<String, Object> params) {
        // The plain action supplies the web scope, request and response; only the page is swapped
        // for one of siteID with URI /notify.
        AbstractBaseAction plain = PlatformTestSupport.action(params);
        AbstractBaseAction action = new AbstractBaseAction(new PageDTO(siteID, "page", "/notify", false),
                plain.getWebScope(), params, plain.getHttpServletRequest(), plain.getHttpServletResponse());
        DataServiceDTO dto = DataServiceManager.INSTANCE.cache().getItem(name);
        DataServiceMarker marker = (DataServiceMarker) WebContext.INSTANCE.cache().getBean(name, dto.getClazz());
        WebDataService result = marker.execution(action, dto, new HashMap<String, Object>(params));
        // A service that answers null gives null here instead of a NullPointerException.
        return result == null ? null : result.getData();
    }

    /**
     * Builds a message with the given code as its UUID, the given aliases as addressees and a
     * "code" value of 4711 that the templates fill in.
     */
    private static AckMessageImpl ack(String code, String... aliases) {
        AckMessageImpl ack = new AckMessageImpl();
        ack.setUuid(code);
        ack.setApplication("notify-test");
        ack.setAlias(new HashSet<>(Arrays.asList(aliases)));
        Map<String, String> message = new HashMap<>();
        message.put("code", "4711");
        ack.setMessage(message);
        return ack;
    }

    @Test
    @SuppressWarnings("unchecked")
    public void templatesOfTheFirmAreCreatedListedUpdatedAndDeleted() {
        NotifyTemplate created = (NotifyTemplate) service("notifytemplatecreate",
                params("category", "welcome", "language", "en", "subject", "Hi {name}", "message", "Welcome {name}"));
        String emailProvider = WebContext.INSTANCE.cache().getBean(NotifyProviderBO.class).loadByName("EmailMessageProvider").getUuid();
        assertEquals(emailProvider, created.getProviderID());
        // The code ends with the category and the upper-cased language, so "en" becomes
        // -welcome-EN.
        assertTrue(created.getCode(), created.getCode().endsWith("-welcome-EN"));

        SearchDTO<NotifyTemplate> list = (SearchDTO<NotifyTemplate>) service("notifytemplatelist", params("language", "en"));
        assertEquals(1, list.getItems().size());
        assertEquals(created.getUuid(), list.getItems().get(0).getUuid());

        service("notifytemplateupdate", params("template", created.getUuid(), "subject", "Hello", "message", "Hello {name}"));
        NotifyTemplateBO templateBO = WebContext.INSTANCE.cache().getBean(NotifyTemplateBO.class);
        // loadByCode reads by provider and code, confirming that the update changed the stored
        // message.
        assertEquals("Hello {name}", templateBO.loadByCode(emailProvider, created.getCode()).getMessage());

        service("notifytemplatedelete", params("template", created.getUuid()));
        // After the delete, the same lookup by provider and code returns null.
        assertNull(templateBO.loadByCode(emailProvider, created.getCode()));

        // the SMS provider's templates are the shared iNetSMS set seeded at start-up
        list = (SearchDTO<NotifyTemplate>) service("notifytemplatelist",
                params("provider", "VHTSMSProvider", "brand", "iNetSMS", "language", ""));
        assertEquals(6, list.getItems().size());
    }

    @Test
    public void templateServicesNeedAnAdminOfTheFirm() {
        PlatformTestSupport.login("notifyuser", "pw");
        try {
            service("notifytemplatelist", params());
            // Reached only if the firm user could list the templates.
            fail("a firm user without an admin role listed the templates");
        } catch (UnauthorizedException expected) {
        }
    }

    @Test
    public void pricedSmsNeedsAQuotationWithinItAndIsBilledThroughTheGateway() throws Exception {
        MessageFactory factory = PlatformTestSupport.managed(MessageFactory.class);
        String sms = WebContext.INSTANCE.cache().getBean(NotifyProviderBO.class).loadByName("VHTSMSProvider", "iNetSMS").getUuid();
        // Return codes as these calls show them: -1 for a provider name that is not found, and -2
        // for a priced provider when the client has no quotation for it.
        assertEquals(-1, factory.send("client-1", "NO-SUCH-PROVIDER", "", ack("ACCOUNT-ACTIVATE-CODE", "0912345678")));
        assertEquals(-2, factory.send("client-1", "VHTSMSProvider", "iNetSMS", ack("ACCOUNT-ACTIVATE-CODE", "0912345678")));

        UserQuotationBO quotationBO = WebContext.INSTANCE.cache().getBean(UserQuotationBO.class);
        UserQuotation quotation = new UserQuotation();
        quotation.setClientID("client-1");
        quotation.setClientName("Client one");
        quotation.setServiceID(sms);
        quotation.setQuotation(1500);
        quotation.setSpentAmount(1000);
        // A quotation of 1500 with 1000 already spent leaves 500 for this client on the SMS
        // service.
        quotationBO.add(quotation);
        // one 160-character part to one phone at 550: 1000 + 550 is over 1500
        assertEquals(-4, factory.send("client-1", "VHTSMSProvider", "iNetSMS", ack("ACCOUNT-ACTIVATE-CODE", "0912345678")));

        quotation = quotationBO.loadByServiceOfClient("client-1", sms);
        // Raising the quotation to 1550 makes 1000 + 550 equal the limit exactly, and the next
        // send is then accepted.
        quotation.setQuotation(1550);
        quotationBO.update(quotation.getUuid(), quotation);
        // the gateway's host is reached through the HTTP proxy setting, here a local SOAP server
        BlockingQueue<String> requests = new ArrayBlockingQueue<>(4);
        // Port 0 lets the system pick a free port. The handler records each request body and
        // answers with a SOAP response whose return element is 1.
        HttpServer gateway = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        gateway.createContext("/vht/services/sms.smsHttpSoap11Endpoint/", exchange -> {
            try (InputStream in = exchange.getRequestBody(); Scanner body = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
                // With \A as delimiter, Scanner reads the whole body as one token; an empty body
                // is recorded as an empty string.
                requests.add(body.hasNext() ? body.next() : "");
            }
            byte[] answer = ("<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\"><soapenv:Body>"
                    + "<ns:sendSmsResponse xmlns:ns=\"http://core.ws.brandname.tuankiet.com\"><ns:return>1</ns:return>"
                    + "</ns:sendSmsResponse></soapenv:Body></soapenv:Envelope>").getBytes("UTF-8");
            exchange.getResponseHeaders().add("Content-Type", "text/xml; charset=UTF-8");
            exchange.sendResponseHeaders(200, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        gateway.start();
        // The proxy properties send the gateway's HTTP call to the local server; @After clears
        // them again.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(gateway.getAddress().getPort()));
        try {
            // Within the quotation the send returns 1, and the finally stops the local server even
            // if the assertion fails.
            assertEquals(1, factory.send("client-1", "VHTSMSProvider", "iNetSMS", ack("ACCOUNT-ACTIVATE-CODE", "0912345678")));
        } finally {
            gateway.stop(0);
        }
        // poll takes the recorded request without waiting. The account name is matched with or
        // without a namespace prefix on the user element.
        String request = requests.poll();
        assertTrue(request, request.contains("<user>sms-account-example</user>") || request.contains(":user>sms-account-example<"));
        // The body must hold the template text with the code 4711 filled in.
        assertTrue(request, request.contains("Ma so kich hoat tai khoan: 4711."));

        // Spent rises from 1000 to 1550, and exactly one billing record of 550 for the SMS service
        // is written for the client.
        assertEquals(1550f, quotationBO.loadByServiceOfClient("client-1", sms).getSpentAmount(), 0.001f);
        SearchDTO<BillingHistory> bills = WebContext.INSTANCE.cache().getBean(BillingHistoryBO.class)
                .queryByClient("client-1", 0, Long.MAX_VALUE, 0, 10);
        assertEquals(1, bills.getItems().size());
        assertEquals(550f, bills.getItems().get(0).getSpentAmount(), 0.001f);
        assertEquals(sms, bills.getItems().get(0).getServiceID());
    }

    @Test
    public void emailIsRenderedFromTheProvidersTemplateAndSentBySmtp() throws Exception {
        NotifyTemplateBO templateBO = WebContext.INSTANCE.cache().getBean(NotifyTemplateBO.class);
        String email = WebContext.INSTANCE.cache().getBean(NotifyProviderBO.class).loadByName("EmailMessageProvider").getUuid();
        NotifyTemplate template = new NotifyTemplate();
        template.setProviderID(email);
        template.setCode("MAIL-CODE");
        template.setSubject("Your code");
        template.setMessage("Code {code} is yours");
        templateBO.add(template);

        // without the server's mail session the mail goes out through JavaMail's default one: SMTP on 127.0.0.1
        GreenMail smtp = PlatformTestSupport.smtp();
        MessageFactory factory = PlatformTestSupport.managed(MessageFactory.class);
        AckMessageImpl ack = ack("MAIL-CODE", "someone@notify.example");
        try {
            // free provider: no quotation needed
            assertEquals(0, factory.send("client-2", "EmailMessageProvider", "", ack));
            // Waits up to 10000 milliseconds for one mail to arrive.
            assertTrue(smtp.waitForIncomingEmail(10000, 1));
            MimeMessage mail = smtp.getReceivedMessages()[0];
            assertEquals("Your code", mail.getSubject());
            assertTrue(GreenMailUtil.getBody(mail), GreenMailUtil.getBody(mail).contains("Code 4711 is yours"));
            assertEquals("someone@notify.example", mail.getAllRecipients()[0].toString());
        } finally {
            smtp.stop();
        }
        // template resolves the provider's template for the message's code without sending
        // anything.
        assertNotNull(factory.template("EmailMessageProvider", "", ack));

        // The same code with no alias, sent through the overload without a client ID, returns -1.
        assertEquals(-1, factory.send("EmailMessageProvider", "", ack("MAIL-CODE")));
    }

    @Test
    public void emailKeepsTheTextOfAValueAsWritten() throws Exception {
        NotifyTemplateBO templateBO = WebContext.INSTANCE.cache().getBean(NotifyTemplateBO.class);
        String email = WebContext.INSTANCE.cache().getBean(NotifyProviderBO.class).loadByName("EmailMessageProvider").getUuid();
        NotifyTemplate template = new NotifyTemplate();
        template.setProviderID(email);
        template.setCode("MAIL-NOTES");
        template.setSubject("Meeting notes");
        template.setMessage("Notes: {notes}");
        templateBO.add(template);

        GreenMail smtp = PlatformTestSupport.smtp();
        MessageFactory factory = PlatformTestSupport.managed(MessageFactory.class);
        AckMessageImpl ack = ack("MAIL-NOTES", "someone@notify.example");
        // The value holds # signs and a colon, and the body must contain it exactly as given.
        ack.getMessage().put("notes", "## Agenda: budget");
        try {
            assertEquals(0, factory.send("client-2", "EmailMessageProvider", "", ack));
            assertTrue(smtp.waitForIncomingEmail(10000, 1));
            String body = GreenMailUtil.getBody(smtp.getReceivedMessages()[0]);
            assertTrue(body, body.contains("Notes: ## Agenda: budget"));
        } finally {
            smtp.stop();
        }
    }

    /** The seeded unified push provider names no bean class: a send through it answers "no bean" (-3). */
    @Test
    public void sendThroughTheSeededUnifiedPushProviderAnswersNoBean() {
        MessageFactory factory = PlatformTestSupport.managed(MessageFactory.class);
        assertEquals(-3, factory.send("UNIFIED-PUSH-PROVIDER", "", ack("ACCOUNT-ACTIVATE-CODE", "someone")));
    }
}
