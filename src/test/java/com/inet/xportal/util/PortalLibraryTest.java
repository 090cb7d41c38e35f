/*
 * Exercises the library's caches, jar packaging, template extraction, task pool and XML parser,
 * each on input built in memory or in temporary files. Each test calls the library directly and
 * checks the outcome in a map, in the returned bytes or on disk. The cache tests use fixed region
 * names on process-wide singletons. The settings test sets a system property that it never clears,
 * so the property stays set for whatever runs after it in the same JVM.
 */
package com.inet.xportal.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.inet.xportal.cache.CacheManager;
import com.inet.xportal.concurence.TaskCallable;
import com.inet.xportal.concurence.TaskExecutor;
import com.inet.xportal.web.cache.impl.InfinispanManager;
import com.inet.xportal.web.deployer.TemplateDeployer;
import com.inet.xportal.xml.XMLFactory;
import com.inet.xportal.zip.FileExtractionTask;
import com.inet.xportal.zip.JarStreamTask;
import com.inet.xportal.zip.ZipContentTask;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarInputStream;
import java.util.jar.JarOutputStream;

import org.junit.Test;
import org.w3c.dom.Document;

/**
 * The helper library as the program runs it: the platform's cache (CacheManager over Infinispan), a template
 * package built by ZipHelper and extracted by the deployer, and tasks run side by side by TaskExecutor; and the
 * XML parser (no caller in the program), which must not read external entities. The library's own Infinispan cache
 * and its zip tasks have no caller in the program (037 has its own cache): their rules are tested as they stand.
 */
public class PortalLibraryTest {

    @Test
    public void platformCacheKeepsAndDropsItems() {
        // After the removal both checks must report absence: contains shows the key itself is
        // gone, not just mapped to null.
        CacheManager cache = InfinispanManager.INSTANCE.cache();
        cache.setItem("t003-region", "key", "value");
        assertEquals("value", cache.getItem("t003-region", "key"));
        cache.removeItem("t003-region", "key");
        assertFalse(cache.contains("t003-region", "key"));
        assertNull(cache.getItem("t003-region", "key"));
    }

    @Test
    public void packageEntriesUnderTheMatchAreExtractedAndOthersAndParentPathsAreNot() throws Exception {
        // Three entries: one under the "template/" match, one outside it, and one whose path
        // climbs out of the match with "..".
        HashMap<String, byte[]> entries = new HashMap<>();
        entries.put("template/site/index.html", "<html/>".getBytes(StandardCharsets.UTF_8));
        entries.put("other/readme.txt", "x".getBytes(StandardCharsets.UTF_8));
        entries.put("template/../escape.txt", "x".getBytes(StandardCharsets.UTF_8));
        byte[] zip = ZipHelper.ziper(entries);
        File root = Files.createTempDirectory("t003").toFile();

        // The asserts show the matched entry keeps its full path under the "web" folder, so the
        // match prefix is not stripped from the written path.
        TemplateDeployer.fcopy(root.getPath(), new JarInputStream(new ByteArrayInputStream(zip)), "template/", "web");

        assertEquals("<html/>", new String(Files.readAllBytes(new File(root, "web/template/site/index.html").toPath()), StandardCharsets.UTF_8));
        assertFalse(new File(root, "web/other").exists());
        // "template/../escape.txt" resolves to "escape.txt", so a write would land in
        // web/escape.txt, outside web/template; its absence shows the entry was dropped.
        assertFalse(new File(root, "web/escape.txt").exists());
    }

    @Test
    public void aFileOfAJarWithAStoredFolderEntryIsReplaced() throws Exception {
        ByteArrayOutputStream jar = new ByteArrayOutputStream();
        try (JarOutputStream out = new JarOutputStream(jar)) {
            // a folder entry as the jar tool writes it: stored, no content
            JarEntry folder = new JarEntry("plugin/");
            // The zip writer refuses a STORED entry whose size and CRC are unset when it is added,
            // so both must be set before putNextEntry.
            folder.setMethod(JarEntry.STORED);
            folder.setSize(0);
            folder.setCrc(0);
            out.putNextEntry(folder);
            out.putNextEntry(new JarEntry("plugin/a.txt"));
            out.write("A".getBytes(StandardCharsets.UTF_8));
        }
        // The named file comes after the stored folder entry, so the update has to carry that
        // entry across before it replaces the file's content.
        byte[] updated = ZipHelper.update(jar.toByteArray(), "B".getBytes(StandardCharsets.UTF_8), "plugin/a.txt");
        assertEquals("B", new String(ZipHelper.readContent(ZipHelper.Parser(updated), "plugin/a.txt"), StandardCharsets.UTF_8));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void tasksRunInThePoolAndTheirResultsAreKeyedByTaskId() {
        // With a pool of 2 both tasks can run at once; each result is stored under the id the task
        // was built with (see task), not in submission order.
        Map<String, String> results = new TaskExecutor<String>(2).execute(task("a"), task("b"));
        assertEquals("done-a", results.get("a"));
        assertEquals("done-b", results.get("b"));
        // An empty call on a zero-size pool yields null rather than an empty map.
        assertNull(new TaskExecutor<String>(0).execute());
    }

    @Test
    public void xmlIsParsedWithoutResolvingAnExternalEntity() throws Exception {
        // The temporary file's URI becomes the SYSTEM id of entity x; if the parser resolved it,
        // "secret" would appear in the root's text.
        File secret = File.createTempFile("t003", ".txt");
        Files.write(secret.toPath(), "secret".getBytes(StandardCharsets.UTF_8));
        Document doc = XMLFactory.getInstance().getFactory("<?xml version=\"1.0\"?><!DOCTYPE r [<!ENTITY x SYSTEM \""
                + secret.toURI() + "\">]><r><a>1</a>&x;</r>");
        // The DOCTYPE does not make parsing fail: the document is still built and element a is
        // read.
        assertEquals("1", doc.getDocumentElement().getElementsByTagName("a").item(0).getTextContent());
        assertFalse(doc.getDocumentElement().getTextContent().contains("secret"));
    }

    @Test
    public void theLibraryCacheTakesItsSettingsFromTheServersInfinispanXml() throws Exception {
        File conf = Files.createTempDirectory("t005conf").toFile();
        // The default cache has no expiry, while "t005-short" drops an entry 100 ms after it is
        // stored.
        Files.write(new File(conf, "infinispan.xml").toPath(), ("<infinispan xmlns=\"urn:infinispan:config:8.2\">"
                + "<cache-container default-cache=\"default\"><local-cache name=\"default\"/><local-cache name=\"t005-short\">"
                + "<expiration lifespan=\"100\"/></local-cache></cache-container></infinispan>").getBytes(StandardCharsets.UTF_8));
        // Points the library's cache at the folder that holds this file; the property is read when
        // the cache is built on the next line.
        System.setProperty(SystemUtil.JBOSS_SERVER_CONF_URL, conf.getPath());
        // Written with its full name because the imported InfinispanManager is the platform's, in
        // a different package.
        CacheManager cache = com.inet.xportal.cache.impl.InfinispanManager.INSTANCE.cache();
        cache.setItem("t005-short", "key", "value");
        // "t005-kept" has no entry in the file, yet its item must survive the wait.
        cache.setItem("t005-kept", "key", "value");
        assertEquals(Collections.singleton("key"), cache.getKeys("t005-short"));
        // 300 ms is three times the 100 ms lifespan, so the short-lived entry has expired by the
        // next check.
        Thread.sleep(300);
        assertFalse(cache.contains("t005-short", "key"));
        assertEquals("value", cache.getItem("t005-kept", "key"));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aPackageIsJarredParsedAndReadByTasksAndEmptyContentFailsItsTask() throws Exception {
        HashMap<String, byte[]> files = new HashMap<>();
        files.put("plugin/a.txt", "A".getBytes(StandardCharsets.UTF_8));
        byte[] jar = new TaskExecutor<byte[]>(1).execute(new ZipContentTask("jar", files)).get("jar");
        // The task adds a manifest entry to the very map it was given, so the caller's map
        // changes.
        assertTrue(files.containsKey("META-INF/MANIFEST.MF"));

        // The empty byte array makes its parse task fail while the other one runs.
        Map<String, JarInputStream> parsed = new TaskExecutor<JarInputStream>(2).execute(new JarStreamTask("ok", jar),
                new JarStreamTask("empty", new byte[0]));
        // A failed task still has its id in the result map, mapped to null.
        assertTrue(parsed.containsKey("empty") && parsed.get("empty") == null);
        // The extraction task's id is the entry name, and it reads that entry from the stream
        // parsed above.
        byte[] read = new TaskExecutor<byte[]>(1).execute(new FileExtractionTask("plugin/a.txt", parsed.get("ok"))).get("plugin/a.txt");
        assertEquals("A", new String(read, StandardCharsets.UTF_8));
    }

    private static TaskCallable<String> task(final String id) {
        return new TaskCallable<String>(id) {
            @Override
            protected String execute() {
                // The id is echoed in the result so each value can be matched to its key.
                return "done-" + id;
            }
        };
    }
}
