/*
 * Checks three cloud-platform beans against their stores: the cluster session handler keeping one
 * session record per user across nodes, database partitions tracking which firms they hold, and
 * the cache header applied to static resources by path. Each test takes its bean from the web
 * context, and the after-hook drops back to anonymous.
 */
package com.inet.xportal.cloud.bo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.inet.xportal.cloud.dataservice.CloudParameterServicesTest;
import com.inet.xportal.cloud.model.CloudDBPartition;
import com.inet.xportal.cloud.provider.NoSQLCloudClusterSessionHandler;
import com.inet.xportal.test.PlatformTestSupport;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.filter.StaticResourceCache;

import org.junit.After;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

/** Cluster sessions, database partitions and static-resource cache headers of the cloud part. */
public class CloudPlatformBeansTest {

    @After
    public void logout() {
        PlatformTestSupport.anonymous();
    }

    @Test
    public void clusterSessionIsStoredOncePerUserAndCleared() {
        CloudParameterServicesTest.loginOperator();
        ClusterSessionBO bo = WebContext.INSTANCE.cache().getBean(ClusterSessionBO.class);
        // Removes any record left by an earlier run, so the first request below creates a fresh
        // one.
        bo.removeByUsername("ops");
        NoSQLCloudClusterSessionHandler handler = new NoSQLCloudClusterSessionHandler();
        MockHttpServletRequest first = new MockHttpServletRequest();
        // The first request finds no stored session for the logged-in user, so its own servlet
        // session id is stored under that user and returned.
        String id = handler.getSessionID(first);
        assertEquals(first.getSession().getId(), bo.loadByUsername("ops").getSessionID());
        // another node's request of the same user joins the stored session
        assertEquals(id, handler.getSessionID(new MockHttpServletRequest()));
        // Clearing by username deletes the record, so existsUsername turns false.
        handler.clearSession("ops");
        assertFalse(bo.existsUsername("ops"));
    }

    @Test
    public void firmRegistersOnceInAPartitionAndUnregisters() {
        PlatformTestSupport.platform();
        CloudDBPartitionBO bo = WebContext.INSTANCE.cache().getBean(CloudDBPartitionBO.class);
        // Registering against an address with no partition returns null and creates nothing.
        assertNull(bo.firmDBRegister("mongodb", "db-missing:27017", "acme"));
        CloudDBPartition partition = new CloudDBPartition();
        partition.setFactory("mongodb");
        partition.setAddress("db1:27017");
        bo.add(partition);
        bo.firmDBRegister("mongodb", "db1:27017", "acme");
        // A second registration of the same firm is not added again, so the firm list stays at one
        // entry.
        bo.firmDBRegister("mongodb", "db1:27017", "acme");
        assertEquals(1, bo.loadByFirmContext("mongodb", "acme").getFirms().size());
        bo.firmDBUnregister("mongodb", "db1:27017", "acme");
        // After unregistering, no partition is found for that firm context.
        assertNull(bo.loadByFirmContext("mongodb", "acme"));
    }

    @Test
    public void staticScriptsGetTheConfiguredMaxAge() {
        PlatformTestSupport.platform();
        StaticResourceCache cache = WebContext.INSTANCE.cache().getBean(StaticResourceCache.class);
        MockHttpServletResponse js = new MockHttpServletResponse();
        cache.cacheEnhancement("/xportal/js/app.js", js);
        // Script paths get a public max-age of 604800 seconds, which is seven days.
        assertEquals("public,max-age=604800", js.getHeader("Cache-Control"));
        MockHttpServletResponse page = new MockHttpServletResponse();
        cache.cacheEnhancement("/xportal/page.iws", page);
        // A page path matches no cached type, so no Cache-Control header is set.
        assertTrue(page.getHeader("Cache-Control") == null);
    }
}
