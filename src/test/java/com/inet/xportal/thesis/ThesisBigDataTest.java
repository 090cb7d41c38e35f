/*
 * Starts an H2 in-memory database holding a hive.sales table, then a PrestoServerStandIn that
 * answers from that same database, and writes its address into cloud-thesis.properties before the
 * platform starts. The tests then call the "bigdata-query" override from the platform's side. One
 * test reads grouped totals back as JSON rows. The other checks how a query on a missing table is
 * reported. The H2 connection stays open for the whole class.
 */
package com.inet.xportal.thesis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.inet.xportal.nosql.web.bigdata.BigDataQuery;
import com.inet.xportal.test.PlatformTestSupport;
import com.inet.xportal.thesis.bigdata.PrestoServerStandIn;
import com.inet.xportal.web.cache.factory.OverrideFactory;
import com.inet.xportal.web.exception.WebOSBOException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.Properties;

import org.json.JSONArray;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Big-data SQL of 034: the "bigdata-query" override through the Presto JDBC driver to the Presto stand-in
 * (stubs/) on 127.0.0.1, which hands the SQL to H2 in memory; named by cloud-thesis.properties in the server's
 * configuration folder.
 */
public class ThesisBigDataTest {

    /**
     * Kept open until stop, because an H2 in-memory database is dropped when its last connection
     * closes. Closing it early would leave the Presto side with an empty warehouse.
     */
    private static Connection warehouse;

    private static PrestoServerStandIn presto;

    @BeforeClass
    public static void start() throws Exception {
        PlatformTestSupport.host();
        // the "hive" catalog is the H2 schema HIVE
        warehouse = DriverManager.getConnection("jdbc:h2:mem:warehouse");
        warehouse.createStatement().execute("create schema hive; create table hive.sales(region varchar(20), amount int);"
                + "insert into hive.sales values ('north', 10), ('north', 20), ('south', 5)");
        // Given the same JDBC URL, so it sees the schema and rows created just above.
        presto = new PrestoServerStandIn("jdbc:h2:mem:warehouse");
        Properties settings = new Properties();
        settings.setProperty("cloud.bigdata.url", "127.0.0.1:" + presto.getPort());
        settings.setProperty("cloud.bigdata.username", "analyst");
        // Written before PlatformTestSupport.platform() at the end of this method, so the platform
        // starts with these settings in place.
        try (OutputStream out = new FileOutputStream(new File(PlatformTestSupport.configurationFolder(), "cloud-thesis.properties"))) {
            settings.store(out, null);
        }
        PlatformTestSupport.platform();
    }

    @AfterClass
    public static void stop() throws Exception {
        presto.stop();
        warehouse.close();
    }

    @Test
    public void queryAnsweredWithTheRowsAsJson() {
        BigDataQuery bigdata = OverrideFactory.INSTANCE.override(BigDataQuery.BIGDATA_QUERY);
        // Worked: north has 10 and 20, giving 30, and south has 5. Each total comes back as a
        // Long, so the assertions compare with 30L and 5L.
        JSONArray rows = bigdata.query("hive", "select region, sum(amount) as total from sales group by region order by region");
        assertEquals(2, rows.length());
        assertEquals("north", rows.getJSONObject(0).get("region"));
        assertEquals(30L, rows.getJSONObject(0).get("total"));
        assertEquals("south", rows.getJSONObject(1).get("region"));
        assertEquals(5L, rows.getJSONObject(1).get("total"));
    }

    @Test
    public void failedQueryReportedWithTheQuery() {
        BigDataQuery bigdata = OverrideFactory.INSTANCE.override(BigDataQuery.BIGDATA_QUERY);
        try {
            bigdata.query("hive", "select region from purchases");
            fail("queried a table that is not there");
        } catch (WebOSBOException expected) {
            // The exception's own message is the SQL text, and its cause carries the driver's
            // error.
            assertEquals("select region from purchases", expected.getMessage());
            // the driver's error: the query reached the server, which found no such table
            assertTrue(expected.getCause().getMessage(), expected.getCause().getMessage().contains("PURCHASES"));
        }
    }
}
