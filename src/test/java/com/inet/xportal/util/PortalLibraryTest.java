package com.inet.xportal.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.inet.xportal.cache.CacheManager;
import com.inet.xportal.concurence.TaskCallable;
import com.inet.xportal.concurence.TaskExecutor;
import com.inet.xportal.web.cache.impl.InfinispanManager;
import com.inet.xportal.web.deployer.TemplateDeployer;
import com.inet.xportal.xml.XMLFactory;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.jar.JarInputStream;

import org.junit.Test;
import org.w3c.dom.Document;

/**
 * The helper library as the program runs it: the platform's cache (CacheManager over Infinispan), a template
 * package built by ZipHelper and extracted by the deployer, and tasks run side by side by TaskExecutor; and the
 * XML parser (no caller in the program), which must not read external entities.
 */
public class PortalLibraryTest {

    @Test
    public void platformCacheKeepsAndDropsItems() {
        CacheManager cache = InfinispanManager.INSTANCE.cache();
        cache.setItem("t003-region", "key", "value");
        assertEquals("value", cache.getItem("t003-region", "key"));
        cache.removeItem("t003-region", "key");
        assertFalse(cache.contains("t003-region", "key"));
        assertNull(cache.getItem("t003-region", "key"));
    }

    @Test
    public void packageEntriesUnderTheMatchAreExtractedAndOthersAndParentPathsAreNot() throws Exception {
        HashMap<String, byte[]> entries = new HashMap<>();
        entries.put("template/site/index.html", "<html/>".getBytes(StandardCharsets.UTF_8));
        entries.put("other/readme.txt", "x".getBytes(StandardCharsets.UTF_8));
        entries.put("template/../escape.txt", "x".getBytes(StandardCharsets.UTF_8));
        byte[] zip = ZipHelper.ziper(entries);
        File root = Files.createTempDirectory("t003").toFile();

        TemplateDeployer.fcopy(root.getPath(), new JarInputStream(new ByteArrayInputStream(zip)), "template/", "web");

        assertEquals("<html/>", new String(Files.readAllBytes(new File(root, "web/template/site/index.html").toPath()), StandardCharsets.UTF_8));
        assertFalse(new File(root, "web/other").exists());
        assertFalse(new File(root, "web/escape.txt").exists());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void tasksRunInThePoolAndTheirResultsAreKeyedByTaskId() {
        Map<String, String> results = new TaskExecutor<String>(2).execute(task("a"), task("b"));
        assertEquals("done-a", results.get("a"));
        assertEquals("done-b", results.get("b"));
        assertNull(new TaskExecutor<String>(0).execute());
    }

    @Test
    public void xmlIsParsedWithoutResolvingAnExternalEntity() throws Exception {
        File secret = File.createTempFile("t003", ".txt");
        Files.write(secret.toPath(), "secret".getBytes(StandardCharsets.UTF_8));
        Document doc = XMLFactory.getInstance().getFactory("<?xml version=\"1.0\"?><!DOCTYPE r [<!ENTITY x SYSTEM \""
                + secret.toURI() + "\">]><r><a>1</a>&x;</r>");
        assertEquals("1", doc.getDocumentElement().getElementsByTagName("a").item(0).getTextContent());
        assertFalse(doc.getDocumentElement().getTextContent().contains("secret"));
    }

    private static TaskCallable<String> task(final String id) {
        return new TaskCallable<String>(id) {
            @Override
            protected String execute() {
                return "done-" + id;
            }
        };
    }
}
