/*
 * Starts an in-process HDFS cluster with one data node and writes its name node address and the
 * JVM's user name into cloud-thesis.properties, then starts the platform. The one test runs a file
 * through FileResourceBO: it is written, found on HDFS directly, read back, deleted, and then no
 * longer readable. The cluster is shut down after the class.
 */
package com.inet.xportal.thesis;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.inet.xportal.test.PlatformTestSupport;
import com.inet.xportal.thesis.hdfs.FileResourceBO;
import com.inet.xportal.web.context.WebContext;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.hdfs.MiniDFSCluster;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The HDFS resource store of 034 on an in-process HDFS (hadoop-minicluster's MiniDFSCluster, one name node and one
 * data node on 127.0.0.1), named by cloud-thesis.properties in the server's configuration folder.
 */
public class ThesisHdfsTest {

    private static MiniDFSCluster hdfs;

    @BeforeClass
    public static void start() throws Exception {
        PlatformTestSupport.host();
        Configuration conf = new Configuration();
        // The cluster's storage goes under an "hdfs" directory of the working directory.
        conf.set(MiniDFSCluster.HDFS_MINIDFS_BASEDIR, new File("hdfs").getAbsolutePath());
        hdfs = new MiniDFSCluster.Builder(conf).numDataNodes(1).build();
        // Waits until the name node and data node are up, so the platform started below meets a
        // cluster that can take writes.
        hdfs.waitActive();
        Properties settings = new Properties();
        settings.setProperty("cloud.hadoop.url", "hdfs://127.0.0.1:" + hdfs.getNameNodePort());
        // The user name of the running JVM, the same one the test process uses.
        settings.setProperty("cloud.hadoop.username", System.getProperty("user.name"));
        try (OutputStream out = new FileOutputStream(new File(System.getProperty("jboss.server.config.dir"), "cloud-thesis.properties"))) {
            settings.store(out, null);
        }
        PlatformTestSupport.platform();
    }

    @AfterClass
    public static void stop() {
        hdfs.shutdown();
    }

    @Test
    public void resourceWrittenReadAndDeleted() throws Exception {
        FileResourceBO files = WebContext.INSTANCE.cache().getBean(FileResourceBO.class);
        byte[] data = "chart.min.js content".getBytes(StandardCharsets.UTF_8);
        assertTrue(files.writerBytes("/content/site/js/chart.min.js", data));
        // Checked through the cluster's own FileSystem, so the write is known to have reached HDFS
        // and not only the business object.
        assertTrue(hdfs.getFileSystem().exists(new org.apache.hadoop.fs.Path("/content/site/js/chart.min.js")));
        assertArrayEquals(data, files.readBytes("/content/site/js/chart.min.js"));
        assertTrue(files.fileDelete("/content/site/js/chart.min.js"));
        // After deletion, readBytes gives null rather than throwing.
        assertNull(files.readBytes("/content/site/js/chart.min.js"));
    }
}
