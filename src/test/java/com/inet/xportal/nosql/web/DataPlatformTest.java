/*
 * Runs the open-data services against an in-memory H2 database reached through a local
 * data-platform server object that checks a user name and password. Class setup writes
 * cloud-service-config.properties into the configuration folder before
 * PlatformTestSupport.platform() runs, then registers the OPENDATA database on source DSS. Tests
 * call services by name, anonymously or as firm administrator, and check the JSON rows, stored
 * statements and folder lists they answer. Class teardown stops the server and closes H2.
 */
package com.inet.xportal.nosql.web;

import static com.inet.xportal.test.PlatformTestSupport.params;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.inet.xportal.nosql.web.bo.DataSSMetaDataBO;
import com.inet.xportal.nosql.web.bo.DataSSSourceBO;
import com.inet.xportal.nosql.web.bo.DataSSStatementBO;
import com.inet.xportal.nosql.web.bo.PluginThemeBO;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.nosql.web.dss.DremioServerStandIn;
import com.inet.xportal.nosql.web.model.DataSSMetaData;
import com.inet.xportal.nosql.web.model.DataSSSource;
import com.inet.xportal.nosql.web.model.DataSSStatement;
import com.inet.xportal.nosql.web.model.PluginThemeModel;
import com.inet.xportal.nosql.web.util.SiteProfileUtil;
import com.inet.xportal.test.PlatformTestSupport;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.data.ListDTO;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.StringWriter;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.Arrays;
import java.util.Properties;

import net.sf.json.JSONObject;

import org.apache.log4j.Logger;
import org.apache.log4j.SimpleLayout;
import org.apache.log4j.WriterAppender;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Open-data catalogue, the SQL pass-through to the data platform (the Dremio stand-in of stubs/ on 127.0.0.1,
 * over H2 in memory, named by cloud-service-config.properties in the server's configuration folder), and module
 * plugins. In name order: the refused password first, as DataSSProvider keeps the token it gets.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class DataPlatformTest {

    /**
     * Two rows come back sorted by region, north then south, which the pass-through test reads by
     * index.
     */
    private static final String SALES = "select region, amount from dss.opendata.sales order by region";

    /**
     * Held open for the whole class: an H2 mem database lives only while a connection to it is
     * open, so closing it early would drop the sales table.
     */
    private static Connection dss;

    private static DremioServerStandIn dremio;

    @BeforeClass
    public static void start() throws Exception {
        PlatformTestSupport.host();
        // the data platform's source DSS is the H2 database, its folder OPENDATA the schema
        dss = DriverManager.getConnection("jdbc:h2:mem:dss");
        // One schema and one table with two rows, north 10 and south 5; the filter amount > 6 used
        // later keeps only north.
        dss.createStatement().execute("create schema opendata; create table opendata.sales(region varchar(20), amount int);"
                + "insert into opendata.sales values ('north', 10), ('south', 5)");
        // Given the same JDBC URL as the connection above, so it sees the same in-memory tables,
        // plus the analyst login it will accept.
        dremio = new DremioServerStandIn("jdbc:h2:mem:dss", "analyst", "dss-secret");
        Properties settings = new Properties();
        settings.setProperty("dss.server.url", dremio.getUrl());
        settings.setProperty("dss.username", "analyst");
        settings.setProperty("dss.password", "dss-secret");
        // Written before platform() runs, so the settings file is in place when the platform
        // starts.
        try (OutputStream out = new FileOutputStream(new File(PlatformTestSupport.configurationFolder(), "cloud-service-config.properties"))) {
            settings.store(out, null);
        }
        PlatformTestSupport.platform();
        // the operator's registration of the database on the source (nothing in the tree stores one with its source)
        DataSSSource source = new DataSSSource();
        // These values tie the source to the names the tests use: dbname OPENDATA and source DSS.
        source.setAppname("CLOUD-MNGM");
        source.setDbname("OPENDATA");
        source.setDssname("DSS");
        source.setSource("DSS");
        WebContext.INSTANCE.cache().getBean(DataSSSourceBO.class).add(source);
    }

    @AfterClass
    public static void stop() throws Exception {
        // Server first, then the H2 connection, whose closing also ends the in-memory database.
        dremio.stop();
        dss.close();
    }

    @After
    public void logout() {
        PlatformTestSupport.anonymous();
    }

    @Test
    @SuppressWarnings("unchecked")
    public void openMetaListsTheDatasetsOfTheOrganisation() {
        PlatformTestSupport.anonymous();
        DataSSMetaData meta = new DataSSMetaData();
        // Uses the organisation of the anonymous action, so this dataset is in the organisation
        // openmetalist searches; the second entry, under another organisation, must not appear.
        meta.setOrganId(PlatformTestSupport.action(params()).getOrganId());
        meta.setCode("t004-ds");
        meta.setIndustry("energy");
        WebContext.INSTANCE.cache().getBean(DataSSMetaDataBO.class).add(meta);
        DataSSMetaData other = new DataSSMetaData();
        other.setOrganId("t004-other-org");
        other.setCode("t004-other");
        WebContext.INSTANCE.cache().getBean(DataSSMetaDataBO.class).add(other);

        SearchDTO<DataSSMetaData> listed = (SearchDTO<DataSSMetaData>) PlatformTestSupport.service("openmetalist",
                params("category", "industry", "value", "energy"));
        // Only t004-ds matches industry energy within that organisation; water matches nothing.
        assertEquals(1, listed.getItems().size());
        assertEquals("t004-ds", listed.getItems().get(0).getCode());
        assertEquals(0, ((SearchDTO<?>) PlatformTestSupport.service("openmetalist", params("category", "industry", "value", "water"))).getItems().size());
    }

    @Test
    public void datasetNameGivenWithAnExistingCodeIsStored() {
        DataSSMetaDataBO metadataBO = WebContext.INSTANCE.cache().getBean(DataSSMetaDataBO.class);
        DataSSMetaData meta = new DataSSMetaData();
        meta.setOrganId("t004-rename-org");
        meta.setCode("t004-rename");
        meta.setName("sales");
        metadataBO.add(meta);
        // modelBuilder with an existing code and a datasetName overwrites the stored name, as
        // loadByCode then shows.
        metadataBO.modelBuilder("t004-rename-org", params("code", "t004-rename", "datasetName", "sales-2024"));
        assertEquals("sales-2024", metadataBO.loadByCode("t004-rename-org", "t004-rename").getName());
    }

    @Test
    public void dataPlatformRefusingThePasswordAnswersEmpty() {
        PlatformTestSupport.anonymous();
        // Changing the password the server accepts makes the configured login fail; the finally
        // block restores it even if an assertion fails, so the later tests can still log in.
        dremio.setPassword("changed");
        StringWriter log = new StringWriter();
        // A root-logger appender captures the warning; SimpleLayout writes each event as level,
        // dash, message.
        WriterAppender appender = new WriterAppender(new SimpleLayout(), log);
        Logger.getRootLogger().addAppender(appender);
        try {
            assertTrue(((JSONObject) PlatformTestSupport.service("openssexecute", params("sql", SALES))).isEmpty());
        } finally {
            Logger.getRootLogger().removeAppender(appender);
            dremio.setPassword("dss-secret");
        }
        // The expected warning names the server URL; the whole log text is the assertion message,
        // so a mismatch shows what was logged.
        assertTrue(log.toString(), log.toString().contains("WARN - Data platform " + dremio.getUrl() + " authorization fail."));
    }

    @Test
    public void sqlPassThroughAnswersTheRowsOfTheTable() {
        PlatformTestSupport.anonymous();
        JSONObject answer = (JSONObject) PlatformTestSupport.service("openssexecute", params("sql", SALES));
        assertEquals(2, answer.getInt("rowCount"));
        // Column names come back upper-case, as H2 stores unquoted identifiers; row 0 is north and
        // row 1 is south with amount 5, from the order by.
        assertEquals("north", answer.getJSONArray("rows").getJSONObject(0).getString("REGION"));
        assertEquals(5, answer.getJSONArray("rows").getJSONObject(1).getInt("AMOUNT"));
    }

    @Test
    public void sqlPassThroughKeepsVietnameseTextOfTheStatement() {
        PlatformTestSupport.anonymous();
        JSONObject answer = (JSONObject) PlatformTestSupport.service("openssexecute",
                params("sql", "select region, 'Hà Nội' as city from dss.opendata.sales where amount = 10"));
        assertEquals(1, answer.getInt("rowCount"));
        assertEquals("Hà Nội", answer.getJSONArray("rows").getJSONObject(0).getString("CITY"));
    }

    @Test
    public void openQueryAnswersTheRowsOfAStatementOnAFolder() {
        AccountAdministrationTest.firmAdmin();
        // Defines a statement on folder SALES with where amount > 6; running it by its name
        // answers only the north row with amount 10.
        DataSSStatement statement = (DataSSStatement) PlatformTestSupport.service("opendatassquerydefine",
                params("dbname", "OPENDATA", "folder", "SALES", "where", "amount > 6"));
        JSONObject answer = (JSONObject) PlatformTestSupport.service("opendataquery", params("name", statement.getName()));
        assertEquals(1, answer.getJSONArray("rows").size());
        assertEquals(10, answer.getJSONArray("rows").getJSONObject(0).getInt("AMOUNT"));
    }

    @Test
    public void foldersOfACatalogueSourceListItsTables() {
        AccountAdministrationTest.firmAdmin();
        // The proxy must already list the DSS source before its folders are asked for.
        assertTrue(SiteProfileUtil.dssProxy().sources().containsKey("DSS"));
        ListDTO<?> folders = (ListDTO<?>) PlatformTestSupport.service("opendatafolders", params("sourceID", "DSS", "database", "OPENDATA"));
        // OPENDATA holds the single table SALES.
        assertEquals(Arrays.asList("SALES"), folders.getElements());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void pluginsOfAModuleAreListed() {
        // Added straight through PluginThemeBO, without a login; listing module t004mod must find
        // just this one.
        PluginThemeModel plugin = new PluginThemeModel();
        plugin.setModule("t004mod");
        plugin.setName("dark");
        WebContext.INSTANCE.cache().getBean(PluginThemeBO.class).add(plugin);
        SearchDTO<PluginThemeModel> listed = (SearchDTO<PluginThemeModel>) PlatformTestSupport.service("pluginthemelist", params("module", "t004mod"));
        assertEquals(1, listed.getItems().size());
        assertEquals("dark", listed.getItems().get(0).getName());
    }

    @Test
    public void newQueryDefinitionAnswersWithTheIdItIsStoredUnder() {
        AccountAdministrationTest.firmAdmin();
        DataSSStatement statement = (DataSSStatement) PlatformTestSupport.service("opendatassquerydefine",
                params("dbname", "OPENDATA", "folder", "REGIONS"));
        DataSSStatement stored = WebContext.INSTANCE.cache().getBean(DataSSStatementBO.class).loadById(statement.getOrganId(), statement.getUuid());
        assertEquals(statement.getName(), stored.getName());
    }

    @Test
    public void platformCheckListsTheFoldersOfARegisteredDatabase() {
        AccountAdministrationTest.firmAdmin();
        // The service answers the folder names as a plain list, here the one table SALES.
        assertEquals(Arrays.asList("SALES"), PlatformTestSupport.service("systemdssplatform", params("dbname", "OPENDATA")));
    }
}
