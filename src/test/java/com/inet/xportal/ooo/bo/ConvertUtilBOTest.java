/*
 * Tests the conversion service against a JDK HttpServer on a free loopback port, which stores each
 * request body in a bounded queue and answers 200 with CONVERTED on /convert and 500 on
 * /fail/convert. Setup starts that server, prepares the platform, empties the shared engine queue
 * and sets the ini's private convertEngine flag to true through reflection. Teardown sets the flag
 * back to false and stops the server. Each test registers engine entries with a processing load,
 * calls convertEngine or the ODF readers, then checks the stored upload, the returned string and
 * each engine's processing count afterwards.
 */
package com.inet.xportal.ooo.bo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.inet.xportal.nosql.web.model.FileInfoModel;
import com.inet.xportal.ooo.OooConstants;
import com.inet.xportal.ooo.model.ConvertQueue;
import com.inet.xportal.ooo.model.DataQueue;
import com.inet.xportal.test.PlatformTestSupport;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.deployer.ConfigureLoader;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Scanner;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Converting an office file on the least-loaded online convert engine. The engine is a local HTTP server standing in
 * for the remote convert service (multipart POST to {@code <engine>/convert}); an engine that does not answer is
 * dropped from the queue.
 */
public class ConvertUtilBOTest {

    private HttpServer engine;

    /**
     * Holds the bodies that /convert receives, in arrival order; with a capacity of 4, add would
     * throw IllegalStateException on a fifth upload within one test.
     */
    private final BlockingQueue<String> uploads = new ArrayBlockingQueue<>(4);

    /**
     * Reflective handle on the ini's convertEngine field, kept so teardown and the third test can
     * write it again without looking it up.
     */
    private Field convertEngine;

    @Before
    public void start() throws Exception {
        // Port 0 lets the system pick a free port, and the tests build engine URLs from
        // getAddress().getPort(); backlog 0 asks for the system default.
        engine = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        engine.createContext("/convert", exchange -> {
            // The \A delimiter makes next() return the whole body as one token; an empty body has
            // no token, hence the hasNext check that stores an empty string instead.
            try (InputStream in = exchange.getRequestBody(); Scanner body = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
                uploads.add(body.hasNext() ? body.next() : "");
            }
            byte[] answer = "CONVERTED".getBytes("UTF-8");
            // The declared length equals the bytes written below, so the client reads exactly
            // CONVERTED.
            exchange.sendResponseHeaders(200, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        // An engine URL ending in /fail/ lands here: a 500 status with no body (length -1), and
        // nothing is added to uploads.
        engine.createContext("/fail/convert", exchange -> {
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        });
        engine.start();
        PlatformTestSupport.platform();
        // The queue bean is shared platform state, so entries registered by an earlier test are
        // cleared before each test.
        WebContext.INSTANCE.cache().getBean("ConvertQueueBO", ConvertQueueBO.class).removeAll();
        // the [main] convertEngine setting: conversion is on for this test
        Object ini = ConfigureLoader.INSTANCE.ini();
        // convertEngine is a private field of the ini object; setAccessible lets the test switch
        // conversion on and off.
        convertEngine = ini.getClass().getDeclaredField("convertEngine");
        convertEngine.setAccessible(true);
        convertEngine.set(ini, true);
    }

    @After
    public void stop() throws Exception {
        // Put back to false so later tests in the same JVM see conversion off.
        convertEngine.set(ConfigureLoader.INSTANCE.ini(), false);
        engine.stop(0);
    }

    /**
     * Adds one engine entry with its URL and current load; the tests rely on the lower processing
     * count being tried first.
     */
    private static void register(ConvertQueueBO queue, String url, int processing) {
        ConvertQueue entry = new ConvertQueue();
        entry.setEngine(url);
        entry.setProcessing(processing);
        queue.add(entry);
    }

    @Test
    public void fileIsSentToTheOnlineEngineAndAnOfflineEngineIsDropped() throws Exception {
        ConvertQueueBO queue = WebContext.INSTANCE.cache().getBean("ConvertQueueBO", ConvertQueueBO.class);
        // The base URL ends in a slash; the assertions below show the request reached the /convert
        // context.
        String online = "http://127.0.0.1:" + engine.getAddress().getPort() + "/";
        // the offline engine is the least loaded, so it is tried first
        register(queue, "http://127.0.0.1:1/", 0);
        register(queue, online, 1);
        File doc = File.createTempFile("letter", ".docx");
        Files.write(doc.toPath(), "office bytes".getBytes("UTF-8"));

        // The md5 code becomes the name of the multipart part, which the check on
        // name="md5-letter" below confirms.
        String result = WebContext.INSTANCE.cache().getBean("ConvertUtilBO", ConvertUtilBO.class).convertEngine("md5-letter", doc, true);
        assertEquals("CONVERTED", result);
        String upload = uploads.poll();
        assertTrue(upload, upload.contains("name=\"md5-letter\"") && upload.contains("office bytes"));
        // Port 1 refuses the connection, so that engine is removed and a lookup by its URL returns
        // null.
        assertNull(queue.loadByEngine("http://127.0.0.1:1/"));
        // the engine's slot is given back after the request
        assertEquals(1, queue.loadByEngine(online).getProcessing());
    }

    @Test
    public void odfResultTheEngineStoresIsReadBackOnceAndDeletedWithItsCode() throws Exception {
        ConvertQueueBO queue = WebContext.INSTANCE.cache().getBean("ConvertQueueBO", ConvertQueueBO.class);
        register(queue, "http://127.0.0.1:" + engine.getAddress().getPort(), 0);
        File sheet = File.createTempFile("sheet", ".xlsx");
        Files.write(sheet.toPath(), "sheet bytes".getBytes("UTF-8"));
        ConvertUtilBO convert = WebContext.INSTANCE.cache().getBean("ConvertUtilBO", ConvertUtilBO.class);

        // The overload that takes an extension string sends it as its own multipart field named
        // extension, next to the file bytes.
        assertEquals("CONVERTED", convert.convertEngine("md5-sheet", sheet, "xlsx"));
        String upload = uploads.poll();
        assertTrue(upload, upload.contains("name=\"extension\"") && upload.contains("xlsx") && upload.contains("sheet bytes"));

        // the engine stores its result in the shared store under md5-mimetype, as the ODF metadata keeps it
        File html = File.createTempFile("sheet", ".html");
        Files.write(html.toPath(), "<table/>".getBytes("UTF-8"));
        // The key is the code joined to the mimetype: md5-sheet and text/html give
        // md5-sheet-text/html.
        WebContext.INSTANCE.cache().getBean("ODFMetadataBO", ODFMetadataBO.class).add("md5-sheet-text/html", "text/html", html);
        WebContext.INSTANCE.cache().getBean("HTML5MetadataBO", HTML5MetadataBO.class).add("md5-sheet", null, html);
        assertEquals("text/html", convert.loadByCode("md5-sheet").getMimetype());

        File out = File.createTempFile("out", ".html");
        FileInfoModel info = convert.loadODFFile("md5-sheet", "text/html", out);
        assertTrue(info != null && "<table/>".equals(new String(Files.readAllBytes(out.toPath()), "UTF-8")));
        // A second read of the same code and mimetype returns null, because the read above left
        // nothing to read again.
        assertNull(convert.loadODFFile("md5-sheet", "text/html"));
        convert.deleteByCode("md5-sheet");
        assertNull(convert.loadByCode("md5-sheet"));
    }

    @Test
    public void aFileAlreadyQueuedOrAFailingOrMissingEngineSendsNothing() throws Exception {
        ConvertQueueBO queue = WebContext.INSTANCE.cache().getBean("ConvertQueueBO", ConvertQueueBO.class);
        ConvertUtilBO convert = WebContext.INSTANCE.cache().getBean("ConvertUtilBO", ConvertUtilBO.class);
        DataQueueBO waiting = WebContext.INSTANCE.cache().getBean("DataQueueBO", DataQueueBO.class);
        File doc = File.createTempFile("memo", ".docx");
        Files.write(doc.toPath(), "memo".getBytes("UTF-8"));
        // no engine registered
        assertEquals("", convert.convertEngine("md5-memo", doc, true));

        // an engine that answers with an error gives an empty result and its slot back
        String failing = "http://127.0.0.1:" + engine.getAddress().getPort() + "/fail/";
        register(queue, failing, 0);
        assertEquals("", convert.convertEngine("md5-memo", doc, false));
        // Processing was 0 before the failed call and is 0 after it, so the slot taken for the
        // request was given back.
        assertEquals(0, queue.loadByEngine(failing).getProcessing());

        // a file waiting in the data queue (also under md5-extension) is not sent again
        DataQueue entry = new DataQueue();
        // The code is the md5 joined to the extension: md5-memo with docx gives md5-memo-docx,
        // which both overloads below find before any engine is contacted.
        entry.setCode("md5-memo-docx");
        entry.setType(OooConstants.PDF);
        entry.setFilePath(doc.getPath());
        waiting.add(entry);
        assertEquals("SUCCESS", convert.convertEngine("md5-memo", doc, "docx"));
        assertEquals("SUCCESS", convert.convertEngine("md5-memo", doc, true));
        // Still 0: neither call reached the failing engine.
        assertEquals(0, queue.loadByEngine(failing).getProcessing());

        // conversion turned off in the settings: nothing is sent
        convertEngine.set(ConfigureLoader.INSTANCE.ini(), false);
        assertEquals("SUCCESS", convert.convertEngine("md5-other", doc, true));
        // poll returns null because no request reached /convert while conversion was off.
        assertNull(uploads.poll());

        // at shutdown the waiting files are deleted with the queue
        waiting.release();
        // release deletes the queued file from disk along with its entry, so the file is gone and
        // the code lookup finds nothing.
        assertFalse(doc.exists() || waiting.existedByCode("md5-memo"));
    }
}
