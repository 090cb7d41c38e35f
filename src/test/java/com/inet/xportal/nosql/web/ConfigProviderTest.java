/*
 * Shows that a CloudConfigAbstraction built over PairValueBO and a reference reads database.host
 * from the pair stored under that reference. Keys with no stored pair fall back to defaults: port
 * 27017 and an empty password.
 */
package com.inet.xportal.nosql.web;

import static org.junit.Assert.assertEquals;

import com.inet.xportal.nosql.web.bo.PairValueBO;
import com.inet.xportal.nosql.web.model.PairValueModel;
import com.inet.xportal.nosql.web.provider.CloudConfigAbstraction;
import com.inet.xportal.test.PlatformTestSupport;
import com.inet.xportal.web.context.WebContext;

import org.junit.Test;

/** Config providers read their settings from the stored pair values of their reference, with defaults. */
public class ConfigProviderTest {

    @Test
    public void storedPairValueWinsOverTheDefault() {
        PlatformTestSupport.platform();
        PairValueBO pairs = WebContext.INSTANCE.cache().getBean(PairValueBO.class);
        PairValueModel host = new PairValueModel();
        host.setReference("t004cfg");
        host.setName("database.host");
        host.setValue("db.t004.example");
        pairs.add(host);

        // Anonymous subclass with no overrides, so only the base class's lookups are under test.
        CloudConfigAbstraction config = new CloudConfigAbstraction(pairs, "t004cfg", "t004cfg.properties") {
        };
        assertEquals("db.t004.example", config.getDbHost());
        assertEquals(27017, config.getDbPort());
        assertEquals("", config.getDbPassword());
    }
}
