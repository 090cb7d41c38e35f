package com.inet.xportal.xdb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.inet.xportal.bigindex.provider.BigIndexConfig;
import com.inet.xportal.cloud.bo.CloudPairValueBO;
import com.inet.xportal.nosql.web.cache.PairValueManager;
import com.inet.xportal.nosql.web.model.PairValueModel;
import com.inet.xportal.test.PlatformTestSupport;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.deployer.ConfigureLoader;
import com.inet.xportal.xdb.sql.DataType;
import com.inet.xportal.xdb.sql.QueryBuilder;
import com.inet.xportal.xdb.util.TrippleDesUtil;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;

import org.junit.Test;

/**
 * The data-access library as the program runs it: the store (MongoDB through the pool, GridFS and the query
 * builder) is exercised by every BO test of the parts; here the secret of a stored setting, encrypted with
 * TrippleDesUtil under the settings' key, is read back in clear by a config BO, and the SQL DDL builder (no
 * caller in the program) renders a partitioned table.
 */
public class DataLibraryTest {

    @Test
    public void storedPasswordIsDecryptedWithTheSettingsKeyAndAPlainOneKeptAsGiven() throws Exception {
        PlatformTestSupport.platform();
        Object[] des = TrippleDesUtil.getCipher(ConfigureLoader.INSTANCE.ini().getEncryptionKey(null));
        String secret = TrippleDesUtil.encrypt((Cipher) des[0], (SecretKey) des[1], "es-secret");
        assertNotEquals("es-secret", secret);
        PairValueModel model = new PairValueModel();
        model.setReference("cloud-bigindex-config");
        model.setName("bigindex.password");
        model.setValue(secret);
        CloudPairValueBO pairs = WebContext.INSTANCE.cache().getBean("CloudPairValueBO", CloudPairValueBO.class);
        pairs.add(model);
        PairValueManager.INSTANCE.reference().removeItem("cloud-bigindex-config");

        BigIndexConfig config = WebContext.INSTANCE.cache().getBean(BigIndexConfig.class);
        assertEquals("es-secret", config.getDbPassword());

        model = pairs.loadByName("cloud-bigindex-config", "bigindex.password");
        model.setValue("not encrypted");
        pairs.update(model);
        PairValueManager.INSTANCE.reference().removeItem("cloud-bigindex-config");
        assertEquals("not encrypted", config.getDbPassword());
    }

    @Test
    public void createTableRendersTypedFieldsAndTuning() {
        String ddl = QueryBuilder.createTable("sales", "orders").field("id", DataType.STRING, 36)
                .field("amount", DataType.DECIMAL, 10, 2).partitioned("day").clustered("id", 8).toString();
        assertTrue(ddl, ddl.startsWith("CREATE TABLE IF NOT EXISTS sales.orders"));
        assertTrue(ddl, ddl.contains("id VARCHAR(36)") && ddl.contains("amount DECIMAL(10,2)"));
        assertTrue(ddl, ddl.contains("partitioned_by=ARRAY['day']") && ddl.contains("bucketed_by=ARRAY['id'], bucket_count=8"));
    }
}
