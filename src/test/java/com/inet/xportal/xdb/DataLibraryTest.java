/*
 * Runs library pieces against a started platform or, where none is needed, on their own. A
 * password encrypted with TrippleDesUtil is read back in clear by BigIndexConfig, and a properties
 * file is merged into PairValueBO settings. QueryBuilder renders DDL, and a CloudSmartPool
 * subclass hands out and drops fake connections. A failing MongoDB commit must reach selfCommit's
 * caller, JSONUtil writes a Decimal128 bean, and Avg and TopN fold documents. The settings tests
 * drop PairValueManager's cached reference after each write, so the next read goes to the store.
 */
package com.inet.xportal.xdb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.inet.xportal.bigindex.provider.BigIndexConfig;
import com.inet.xportal.cloud.bo.CloudPairValueBO;
import com.inet.xportal.nosql.web.bo.PairValueBO;
import com.inet.xportal.nosql.web.cache.PairValueManager;
import com.inet.xportal.nosql.web.model.PairValueModel;
import com.inet.xportal.nosql.web.provider.CloudConfigAbstraction;
import com.inet.xportal.pool.ActivedConnection;
import com.inet.xportal.pool.CloudSmartPool;
import com.inet.xportal.pool.PoolDogwatch;
import com.inet.xportal.pool.PooledFactory;
import com.inet.xportal.test.PlatformTestSupport;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.deployer.ConfigureLoader;
import com.inet.xportal.xdb.json.Operation;
import com.inet.xportal.xdb.json.operator.Avg;
import com.inet.xportal.xdb.json.operator.TopN;
import com.inet.xportal.xdb.persistence.JSONDB;
import com.inet.xportal.xdb.sql.DataType;
import com.inet.xportal.xdb.sql.QueryBuilder;
import com.inet.xportal.xdb.util.JSONUtil;
import com.inet.xportal.xdb.util.TrippleDesUtil;
import com.mongodb.MongoException;
import com.mongodb.client.ClientSession;

import java.io.File;
import java.lang.reflect.Proxy;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;

import org.bson.types.Decimal128;
import org.junit.Test;

/**
 * The data-access library as the program runs it: the store (MongoDB through the pool, GridFS and the query
 * builder) is exercised by every BO test of the parts; here the secret of a stored setting, encrypted with
 * TrippleDesUtil under the settings' key, is read back in clear by a config BO, and the SQL DDL builder (no
 * caller in the program) renders a partitioned table; a settings file in the server's configuration folder seeds the
 * stored settings of a config BO; the generic connection pool (used by 026 and 034 for outside hosts) reuses and
 * discards connections; the in-memory accumulators (no caller in the program) fold nested fields.
 */
public class DataLibraryTest {

    @Test
    public void storedPasswordIsDecryptedWithTheSettingsKeyAndAPlainOneKeptAsGiven() throws Exception {
        PlatformTestSupport.platform();
        // getCipher hands back the cipher and the key together in an Object array, hence the two
        // casts.
        Object[] des = TrippleDesUtil.getCipher(ConfigureLoader.INSTANCE.ini().getEncryptionKey(null));
        String secret = TrippleDesUtil.encrypt((Cipher) des[0], (SecretKey) des[1], "es-secret");
        // Guards against an encrypt that returns its input, which would let the read-back pass
        // without any decryption.
        assertNotEquals("es-secret", secret);
        PairValueModel model = new PairValueModel();
        model.setReference("cloud-bigindex-config");
        model.setName("bigindex.password");
        model.setValue(secret);
        CloudPairValueBO pairs = WebContext.INSTANCE.cache().getBean("CloudPairValueBO", CloudPairValueBO.class);
        pairs.add(model);
        // The cached settings under this reference are dropped so the config reads the new row
        // from the store, not an older cached value.
        PairValueManager.INSTANCE.reference().removeItem("cloud-bigindex-config");

        BigIndexConfig config = WebContext.INSTANCE.cache().getBean(BigIndexConfig.class);
        assertEquals("es-secret", config.getDbPassword());

        model = pairs.loadByName("cloud-bigindex-config", "bigindex.password");
        // Overwrites the value with text that is not ciphertext; the config must then return it
        // unchanged.
        model.setValue("not encrypted");
        pairs.update(model);
        PairValueManager.INSTANCE.reference().removeItem("cloud-bigindex-config");
        assertEquals("not encrypted", config.getDbPassword());
    }

    @Test
    public void createTableRendersTypedFieldsAndTuning() {
        // Each field gives a name, a type and a length, or a precision and scale; partitioned and
        // clustered add the table options, here 8 buckets on id.
        String ddl = QueryBuilder.createTable("sales", "orders").field("id", DataType.STRING, 36)
                .field("amount", DataType.DECIMAL, 10, 2).partitioned("day").clustered("id", 8).toString();
        // Each assertion passes the DDL as its message, so a failure prints the whole statement.
        assertTrue(ddl, ddl.startsWith("CREATE TABLE IF NOT EXISTS sales.orders"));
        assertTrue(ddl, ddl.contains("id VARCHAR(36)") && ddl.contains("amount DECIMAL(10,2)"));
        assertTrue(ddl, ddl.contains("partitioned_by=ARRAY['day']") && ddl.contains("bucketed_by=ARRAY['id'], bucket_count=8"));
    }

    @Test
    public void aSettingsFileInTheServersConfigurationFolderFillsInWhatTheStoreLacks() throws Exception {
        PlatformTestSupport.platform();
        // The file gives both a host and port 27018, while the store below gets only a host, a
        // different one.
        Files.write(new File(PlatformTestSupport.configurationFolder(), "t006cfg.properties").toPath(),
                "database.host=file.t006.example\ndatabase.port=27018\n".getBytes(StandardCharsets.UTF_8));
        PairValueBO pairs = WebContext.INSTANCE.cache().getBean(PairValueBO.class);
        PairValueModel host = new PairValueModel();
        host.setReference("t006cfg");
        host.setName("database.host");
        host.setValue("db.t006.example");
        pairs.add(host);

        // An empty anonymous subclass is enough to build it; the arguments are the settings BO,
        // the reference name and the file name in the configuration folder.
        CloudConfigAbstraction config = new CloudConfigAbstraction(pairs, "t006cfg", "t006cfg.properties") {
        };
        // The stored host wins over the file's, while the port the store lacks comes from the
        // file.
        assertEquals("db.t006.example", config.getDbHost());
        assertEquals(27018, config.getDbPort());
        // Reading the config also wrote the file's port into the store, as text.
        assertEquals("27018", pairs.loadByName("t006cfg", "database.port").getValue());
        // ConfigProvider keys the merged properties by reference and file name joined with a
        // slash, and holds the store's host rather than the file's.
        assertEquals("db.t006.example", ConfigProvider.INSTANCE.config().getProperty("t006cfg/t006cfg.properties").get("database.host"));
    }

    @Test
    public void thePoolReusesAReturnedConnectionAndDiscardsAClosedOne() throws Exception {
        // The anonymous pool only supplies factoryBuilder: each source name gets a factory whose
        // connections are Conn objects tagged with that name.
        CloudSmartPool<PooledFactory<Conn>, Conn> pool = new CloudSmartPool<PooledFactory<Conn>, Conn>(60000) {
            @Override
            protected PooledFactory<Conn> factoryBuilder(final String source, Object... args) {
                return new PooledFactory<Conn>() {
                    public String getConfigName() {
                        return source;
                    }

                    public Conn connection(ActivedConnection container) {
                        return new Conn(container, source);
                    }
                };
            }
        };
        Conn a = pool.open("t006");
        Conn b = pool.open("t006");
        assertNotSame(a, b);
        // A healthy connection that was returned is handed out again on the next open of the same
        // source.
        pool.close(a);
        assertSame(a, pool.open("t006"));
        // isClose now reports true, so a is not handed out again and the next open builds a new
        // connection.
        a.broken = true;
        pool.close(a);
        Conn c = pool.open("t006");
        assertNotSame(a, c);
        assertNotSame(b, c);
        // Three connections were built for t006, a, b and c, and the count reports all three.
        assertEquals(3, pool.acquired("t006", 0));

        pool.closeAll();
        // closeAll calls release on every connection, including the discarded a, and the count for
        // t006 drops to 0.
        assertTrue(a.released && b.released && c.released);
        assertEquals(0, pool.acquired("t006", 0));
    }

    @Test
    public void aClosedPoolLeavesNoTimerThreadThatKeepsTheProgramRunning() {
        // Threads are recorded first, so only threads started during the test are checked.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        new CloudSmartPool<PooledFactory<Conn>, Conn>(60000) {
            @Override
            protected PooledFactory<Conn> factoryBuilder(String source, Object... args) {
                return null;
            }
        }.closeAll();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // Each new thread must be a daemon or must not be a java.util.Timer thread, so the
            // pool's timer cannot keep the JVM alive after closeAll.
            assertTrue(thread.getName(), before.contains(thread) || thread.isDaemon()
                    || !"java.util.TimerThread".equals(thread.getClass().getName()));
        }
    }

    @Test
    public void aCommitThatFailsReachesTheCallerOfTheRequestsTransactions() {
        MongoStateContainer<JSONDB> state = new MongoStateContainer<>();
        // The transaction wraps a fake ClientSession that reports an active transaction and whose
        // commit throws, so selfCommit gets as far as committing.
        state.tx.put("t006", new MongoDBTx((ClientSession) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {ClientSession.class}, (proxy, method, args) -> {
                    if ("commitTransaction".equals(method.getName())) {
                        throw new MongoException("write conflict");
                    }
                    return "hasActiveTransaction".equals(method.getName()) ? Boolean.TRUE : null;
                }), false));
        try {
            // selfCommit must pass the MongoException on; if it returned normally, fail marks the
            // test as failed.
            state.selfCommit();
            fail("the failed commit was taken for a success");
        } catch (MongoException expected) {
            assertEquals("write conflict", expected.getMessage());
        }
    }

    @Test
    public void aBeanWithAnEmptyDecimalTurnsIntoJsonWithItsOtherDecimal() throws Exception {
        Price price = new Price();
        // discount stays null; the expected JSON holds only amount, written as the number 12.5
        // from 12.50.
        price.setAmount(new Decimal128(new BigDecimal("12.50")));
        assertEquals("{\"amount\":12.5}", JSONUtil.json2String(price));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void accumulatorsFoldANestedFieldAndSkipDocumentsWithoutIt() {
        // The third document has no stats field, so the average is over 2, 4 and 9 only: (2 + 4 +
        // 9) / 3 = 5, whereas counting the empty one as 0 would give 3.75.
        List<Map<String, Object>> docs = Arrays.asList(doc(2), doc(4), new HashMap<String, Object>(), doc(9));
        Operation avg = new Avg("stats.score");
        // TopN keeps the two largest scores in natural order.
        Operation top = new TopN<Integer>("stats.score", 2, Comparator.<Integer>naturalOrder());
        // Holders start as null; each aggregate call takes the previous holder and returns the
        // next one, and result reads the final holder.
        Object avgHolder = null;
        Object topHolder = null;
        for (Map<String, Object> doc : docs) {
            avgHolder = avg.aggregate(avgHolder, doc);
            topHolder = top.aggregate(topHolder, doc);
        }
        // Avg's result is compared with a Float, hence 5f; an Integer or Double 5 would not be
        // equal.
        assertEquals(5f, avg.result(avgHolder));
        // Copied and sorted because the order of TopN's result is not asserted; 4 and 9 are kept
        // and 2 is dropped.
        List<Integer> best = new ArrayList<>((List<Integer>) top.result(topHolder));
        Collections.sort(best);
        assertEquals(Arrays.asList(4, 9), best);
    }

    private static Map<String, Object> doc(int score) {
        Map<String, Object> doc = new HashMap<>();
        // The score sits one map deeper, under stats, which the dotted path stats.score reaches.
        doc.put("stats", Collections.singletonMap("score", score));
        return doc;
    }

    /**
     * A public bean with getters and setters so JSONUtil can read its properties; discount is
     * never set.
     */
    public static class Price {
        private Decimal128 amount;
        private Decimal128 discount;

        public Decimal128 getAmount() {
            return amount;
        }

        public void setAmount(Decimal128 amount) {
            this.amount = amount;
        }

        public Decimal128 getDiscount() {
            return discount;
        }

        public void setDiscount(Decimal128 discount) {
            this.discount = discount;
        }
    }

    /**
     * Fake connection: broken drives isClose, which decides whether a returned connection is
     * reused, and release records that the pool let it go.
     */
    static class Conn extends PoolDogwatch {
        boolean broken;
        boolean released;

        Conn(ActivedConnection container, String configName) {
            super(container, configName);
        }

        @Override
        public boolean isClose() {
            return broken;
        }

        @Override
        protected void release() {
            released = true;
        }
    }
}
