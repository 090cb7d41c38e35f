/*
 * Sets up and runs tests of the AI engine client against a local engine reached through the
 * application registry. The class setup writes the engine's port settings into the server's
 * configuration folder, starts the platform, starts the engine and registers two engine
 * applications: one at the engine's port and one at a port where nothing listens. The tests then
 * send events and queries through AIEngineClientBO, register query instances with
 * QueryPredictionBO, and check how the client fails for an engine that is down or missing. All
 * tests share the one engine and the one store, so their records carry distinct names.
 */
package com.inet.xportal.thesis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.inet.xportal.module.web.bo.AppRedirectBO;
import com.inet.xportal.module.web.model.AppRedirect;
import com.inet.xportal.test.PlatformTestSupport;
import com.inet.xportal.thesis.ai.AIEngineClientBO;
import com.inet.xportal.thesis.ai.AIEngineStandIn;
import com.inet.xportal.thesis.ai.bo.EventSourceBO;
import com.inet.xportal.thesis.ai.bo.PredictionServerBO;
import com.inet.xportal.thesis.ai.bo.QueryPredictionBO;
import com.inet.xportal.thesis.model.EventSource;
import com.inet.xportal.thesis.model.PredictionServer;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.data.AIEvent;
import com.inet.xportal.web.data.ExposeMethod;
import com.inet.xportal.web.exception.WebOSBOException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The AI prediction engine client of 034: events and queries go through the platform's discovery client (JSON-RPC
 * to the engine application's host, found in the application registry) to the engine stand-in on 127.0.0.1.
 */
public class ThesisAITest {

    private static AIEngineStandIn engine;

    private static AIEngineClientBO client;

    @BeforeClass
    public static void start() throws Exception {
        // host() must run first: it sets jboss.server.config.dir, which the settings file below is
        // written into.
        PlatformTestSupport.host();
        Properties settings = new Properties();
        settings.setProperty("cloud.ai.port0", "7070");
        settings.setProperty("cloud.ai.ports", "7070,7072");
        // Written before platform() starts the program, so the start reads these ports; if written
        // later they would have no effect.
        try (OutputStream out = new FileOutputStream(new File(System.getProperty("jboss.server.config.dir"), "cloud-thesis.properties"))) {
            settings.store(out, null);
        }
        PlatformTestSupport.platform();
        // Port 0 lets the system pick a free port, which register() then reads back through
        // engine.port().
        engine = new AIEngineStandIn(0);
        register("ai-t034", engine.port());
        // The socket closes when this block ends, so the registered port has nothing listening and
        // calls to it fail to connect.
        try (ServerSocket closed = new ServerSocket(0)) {
            register("ai-down-t034", closed.getLocalPort());
        }
        client = WebContext.INSTANCE.cache().getBean(AIEngineClientBO.class);
    }

    @AfterClass
    public static void stop() {
        engine.stop();
    }

    /** The engine application as the registry holds it: running at its host, exposing the engine's two calls. */
    private static void register(String application, int port) {
        AppRedirect app = new AppRedirect();
        app.setAppname(application);
        app.setCloudDomain(WebContext.INSTANCE.cache().getCloudDomain());
        app.setMaster(true);
        app.setCommunity(true);
        app.setStatus("running");
        // The broadcast URL is the host the discovery client sends its JSON-RPC calls to.
        app.setBroadcast("http://127.0.0.1:" + port);
        app.setDomain(application + "-cluster");
        app.setFirmContext("aiengine");
        List<ExposeMethod> exposes = new ArrayList<>();
        // Each pair is a service and a method; the two exposed calls match the client's
        // createEvent and query.
        for (String[] call : new String[][] { { "VChainTemplate", "createEvent" }, { "VChainPredictable", "query" } }) {
            ExposeMethod expose = new ExposeMethod();
            expose.setService(call[0]);
            expose.setMethod(call[1]);
            exposes.add(expose);
        }
        app.setExposes(exposes);
        WebContext.INSTANCE.cache().getBean(AppRedirectBO.class).add(app);
    }

    private static String source(String event) {
        EventSource source = new EventSource();
        source.setEvent(event);
        source.setEntityType("user");
        source.setTargetEntityType("item");
        WebContext.INSTANCE.cache().getBean(EventSourceBO.class).add(source);
        // The event source is stored first so that the client can resolve its id from the event
        // and the two entity types.
        return client.eventSource(event, "user", "item");
    }

    @Test
    public void eventsSentToTheEngineMakeItsPrediction() {
        String buy = source("buy");
        client.createEvent(new AIEvent(buy, "u1", "i1"), "ai-t034");
        client.createEvent(new AIEvent(buy, "u1", "i2"), "ai-t034");
        client.createEvent(new AIEvent(buy, "u1", "i2"), "ai-t034");
        client.createEvent(new AIEvent(buy, "u2", "i1"), "ai-t034");
        // Only u1's events count here: i1 bought once and i2 twice, so the expected scores are i2
        // with count 2, then i1 with count 1, and u2's event adds nothing.
        JsonObject prediction = client.query("ai-t034", "u1", null);
        JsonArray scores = prediction.getAsJsonArray("scores");
        assertEquals(2, scores.size());
        assertEquals("i2", scores.get(0).getAsJsonObject().get("targetEntityId").getAsString());
        assertEquals(2, scores.get(0).getAsJsonObject().get("count").getAsInt());
        assertEquals(1, scores.get(1).getAsJsonObject().get("count").getAsInt());
    }

    @Test
    public void queryServicePortsSkipTheReservedAndReuseTheFreed() {
        // two servers answer the query host: an instance started on one of them is not deployed yet
        for (String server : new String[] { "s1-t034", "s2-t034" }) {
            PredictionServer ps = new PredictionServer();
            ps.setServerIP(server);
            ps.setQueryHost("qh-t034");
            WebContext.INSTANCE.cache().getBean(PredictionServerBO.class).add(ps);
        }
        QueryPredictionBO queries = WebContext.INSTANCE.cache().getBean(QueryPredictionBO.class);
        // With cloud.ai.ports set to 7070,7072, the expected ports skip both reserved values: i1
        // gets 7071 and i2 gets 7073.
        assertEquals(7071, queries.register("tpl-t034", "i1", "qh-t034", "first").getPort());
        assertEquals(7073, queries.register("tpl-t034", "i2", "qh-t034", "second").getPort());
        queries.serviceStart("tpl-t034", "i1", "qh-t034", "s1-t034");
        queries.serviceStop("tpl-t034", "i1", "qh-t034", "s1-t034");
        // the stopped instance, never deployed, gave its port back
        assertEquals(7071, queries.register("tpl-t034", "i3", "qh-t034", "third").getPort());
        // 7071 is taken again by i3, and 7072 and 7073 are already in use, so i4 is expected to
        // get 7074.
        assertEquals(7074, queries.register("tpl-t034", "i4", "qh-t034", "fourth").getPort());
    }

    @Test
    public void engineDownOrNotRegistered() {
        String view = source("view");
        try {
            client.createEvent(new AIEvent(view, "u1", "i1"), "ai-down-t034");
            fail("event sent to an engine that is down");
        } catch (WebOSBOException expected) {
            // The connect failure sits at the end of the exception chain, so the loop follows
            // getCause() down to the root cause.
            Throwable cause = expected;
            while (cause.getCause() != null) {
                cause = cause.getCause();
            }
            assertTrue(cause.toString(), cause instanceof ConnectException);
        }
        try {
            client.query("ai-down-t034", "u1", null);
            fail("query answered by an engine that is down");
        } catch (WebOSBOException expected) {
        }
        // an event without its entity is dropped before any call; an application not in the registry answers nothing
        client.createEvent(new AIEvent(view, "", "i1"), "ai-down-t034");
        assertNull(client.query("ai-none-t034", "u1", null));
    }
}
